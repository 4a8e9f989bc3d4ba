/*
 * Drives the player screen through the app's own navigation and checks what reaches the stub
 * server: the Authorization header on HLS fetches, telemetry, resume positions, periodic position
 * PUTs, episode query parameters and a playback-info error. Each test opens a title, from Continue
 * through openFromContinue or by tapping through the TV screens, and then waits in runUntil.
 * runUntil alternates composing, advancing Robolectric's main-looper clock and short real sleeps,
 * so the stub's threads and the player's thread get time to run. Results are read from the stub's
 * recorded requests and telemetry and from the app's player log, which is copied under its own
 * lock first.
 */
package com.ralretra.vaultstream.ui.screens

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralretra.vaultstream.TestApp
import com.ralretra.vaultstream.appComposeRule
import com.ralretra.vaultstream.await
import com.ralretra.vaultstream.data.api.PositionRequest
import com.ralretra.vaultstream.installMediaCodecStandIns
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * PlayerScreen as the NavHost shows it, against the stub's HLS stream; the device's decoders are
 * Robolectric's stand-ins. Movies are reached through Home's Continue tab, which needs a stored
 * position, so each of them resumes.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    private val testApp = TestApp()
    private val compose = appComposeRule()

    /**
     * testApp's rule wraps the compose rule, so its setup runs before the compose rule's and its
     * teardown runs after.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testApp).around(compose)

    /**
     * A getter, so each use reads testApp.stub again instead of keeping the value from
     * construction.
     */
    private val stub get() = testApp.stub

    /**
     * Runs before every test so the player finds decoders for the stub's stream.
     */
    @Before
    fun decoders() = installMediaCodecStandIns()

    @Test
    fun moviePlaysWithTheTokenOnManifestAndSegmentsReportsTelemetryAndReleasesOnLeaving() {
        openFromContinue(101, "The Silent Harbor", positionSeconds = 1.0)
        // The player logs state changes; a line starting with "State: READY" means the stream
        // loaded.
        runUntil("READY") { log().any { it.startsWith("State: READY") } }

        // The token is read after READY, so it is the token the player used for its fetches.
        val bearer = "Bearer ${testApp.app.tokenStore.getToken()}"
        for (file in listOf("index.m3u8", "seg0.ts")) {
            // first throws if the path was never requested, so a missing manifest or segment fetch
            // fails the test here.
            val request = stub.requests.first { it.path == "/hls/101/$file" }
            assertEquals(file, bearer, request.getHeader("Authorization"))
        }
        // Waits for two events because containsAll below needs both; their order is not checked.
        runUntil("telemetry") { stub.telemetryEvents.size >= 2 }
        // Each event becomes a (media_id, event_type) pair of strings; getValue throws if an event
        // lacks either key.
        val events = stub.telemetryEvents.map { it.getValue("media_id").jsonPrimitive.content to it.getValue("event_type").jsonPrimitive.content }
        assertTrue(events.toString(), events.containsAll(listOf("101" to "buffering", "101" to "playback_started")))

        // Leaving through the back arrow has to release the player, which the log reports as
        // "Player released".
        tap(hasText("◀"))
        runUntil("release") { "Player released" in log() }
    }

    @Test
    fun resumesFromTheStoredPositionAndPutsThePositionEvery30Seconds() {
        openFromContinue(101, "The Silent Harbor", positionSeconds = 2.5)
        runUntil("READY") { log().any { it.startsWith("State: READY") } }
        assertTrue(log().toString(), "Resumed from 2.5s" in log())
        // Takes the position from the first READY line; for example "State: READY (pos=2504ms)"
        // gives 2504, which passes the check against 2500 ms. The !! fails the test if no line
        // matches.
        val readyAt = Regex("""State: READY \(pos=(\d+)ms\)""").find(log().joinToString("\n"))!!.groupValues[1].toLong()
        assertTrue("READY at $readyAt ms", readyAt >= 2500)

        // Only requests made after this count are searched, so the stored position put by
        // openFromContinue is not mistaken for the player's report.
        val before = stub.requests.size
        // Moves Robolectric's clock 30 s in one step so the periodic report falls due; runUntil
        // then gives the threads real time to send it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        runUntil("position PUT") { stub.requests.drop(before).any { it.method == "PUT" && it.path == "/api/v1/playback-position/101" } }
        val body = stub.requests.drop(before).first { it.method == "PUT" }.body.readUtf8()
        // The regex needs a decimal point, as in "position_seconds":3.2, which gives 3.2; the
        // value must not have fallen back below the resume point.
        assertTrue(body, Regex(""""position_seconds":(\d+\.\d+)""").find(body)!!.groupValues[1].toDouble() >= 2.5)
    }

    @Test
    fun episodeRouteSendsSeasonAndEpisodeAndSavesTheEpisodesPosition() {
        testApp.launch()
        // TV tab, the show's poster, the season, then the episode; each tap waits up to 20 s for
        // its node.
        for (way in listOf(hasText("TV"), hasContentDescription("Harbor Lights"), hasText("Season 1"), hasText("2. Low Tide"))) tap(way)
        runUntil("playback info") { stub.requests.any { it.path!!.startsWith("/api/v1/media/201/play") } }
        // requestUrl is the parsed URL, so the query parameters can be read by name; a missing one
        // gives null and fails the comparison.
        val url = stub.requests.first { it.path!!.startsWith("/api/v1/media/201/play") }.requestUrl!!
        assertEquals(listOf("1", "2", "android_phone"), listOf("season", "episode", "device_type").map { url.queryParameter(it) })

        // The position is saved for the episode itself (2112), not for the show. Reports skip
        // position 0, so the short stream plays to its end first.
        runUntil("ENDED") { log().any { it.startsWith("State: ENDED") } }
        val before = stub.requests.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        runUntil("episode position PUT") { stub.requests.drop(before).any { it.method == "PUT" && it.path == "/api/v1/playback-position/2112" } }
    }

    @Test
    fun playbackInfoFailureShowsTheError() {
        // revokeFirst drops the stub's tokens after Continue has loaded, so the next authorised
        // call, the playback info request, is refused.
        openFromContinue(101, "The Silent Harbor", positionSeconds = 1.0, revokeFirst = true)
        runUntil("the error") { log().any { it.startsWith("ERROR fetching playback info") } }
        // substring match, since "HTTP 401" is only part of the shown error text.
        compose.onNodeWithText("HTTP 401", substring = true).assertExists()
    }

    /** Stores a position for [mediaId] as the app does, starts the app and opens the title from Continue. */
    private fun openFromContinue(mediaId: Int, title: String, positionSeconds: Double, revokeFirst: Boolean = false) {
        testApp.activate()
        // A suspend call, so it runs in runBlocking; the stored position must exist before launch
        // so Continue lists the title.
        runBlocking { testApp.app.apiClient.api.putPlaybackPosition(mediaId, PositionRequest(positionSeconds)) }
        testApp.launch(activated = false)
        tap(hasText("Continue"))
        // Waits up to 20 s for the title's poster in Continue.
        compose.await(20_000) { compose.onAllNodes(hasContentDescription(title)).fetchSemanticsNodes().isNotEmpty() }
        // The stub's token set is cleared under the stub's lock, because the stub serves requests
        // on its own threads.
        if (revokeFirst) synchronized(stub) { stub.tokens.clear() }
        tap(hasContentDescription(title))
    }

    /** Taps the first node that [matcher] finds, once the screen shows one. */
    private fun tap(matcher: SemanticsMatcher) {
        compose.await(20_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        // onFirst because the same text or description can match more than one node, for example
        // in two rows.
        compose.onAllNodes(matcher).onFirst().performClick()
    }

    /**
     * Copies the log under its lock so the player can keep appending while a test reads the copy.
     */
    private fun log() = synchronized(testApp.app.playerLog) { testApp.app.playerLog.toList() }

    /** Lets the stub, the player's own thread and the UI run, Robolectric's clock in 10 ms steps. */
    private fun runUntil(what: String, done: () -> Boolean) {
        // A 60 s wall-clock limit; on timeout the message carries the whole player log.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "No $what; player log: ${log()}" }
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
