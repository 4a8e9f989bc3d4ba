/*
 * Exercises the debug, service-status, update, kid-mode and speed-test tools, checking each on
 * screen and at the stub. Screens reached from Settings go through openFromSettings. The kid-mode
 * pill and the speed-test sheet are composed alone in a bare ComponentActivity by show, and
 * closePiece closes that scenario after each test. Each test sets the stub's version, held replies
 * or current OTP directly to control what the server says. Download progress is driven through
 * Robolectric's DownloadManager shadow, and the install intent is read from the application
 * shadow.
 */
package com.ralretra.vaultstream.ui.screens

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.ralretra.vaultstream.TestApp
import com.ralretra.vaultstream.appComposeRule
import com.ralretra.vaultstream.await
import com.ralretra.vaultstream.update.UpdateDownloadWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Debug, service status, update, kid mode and the speed test against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private val testApp = TestApp()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testApp).around(compose)

    private val stub get() = testApp.stub
    private val app get() = testApp.app

    /**
     * Waits up to 10 s for done.
     */
    private fun await(what: String, done: () -> Boolean) = compose.await(10_000, done)

    private fun awaitText(text: String, substring: Boolean = false) =
        await(text) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Starts unactivated (Settings), activates as its form does, then opens one of its ways. */
    private fun openFromSettings(button: String) = testApp.launch(activated = false).also {
        // The button must be on screen before activation and the click.
        awaitText(button)
        testApp.activate()
        compose.onNodeWithText(button).performScrollTo().performClick()
    }

    /**
     * Stays null unless a test calls show; closePiece closes it after the test.
     */
    private var pieceScenario: ActivityScenario<ComponentActivity>? = null

    /** Shows a piece of the Home bar on its own (the pills carry no label to find them by), activated. */
    private fun show(content: @Composable () -> Unit) {
        testApp.activate()
        // onActivity runs the block on the activity's thread, where setContent must be called.
        pieceScenario = ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent(content = content) }
    }

    @After
    fun closePiece() {
        pieceScenario?.close()
    }

    @Test
    fun debugTestsTheConfiguredServerAndCopiesThePlayerLog() {
        openFromSettings("Debug")
        // Debug shows the configured server, which here is the stub's URL.
        awaitText("Server: ${stub.url}")
        compose.onNodeWithText("Test Connection").performClick()
        awaitText("Server version: 1.0.5")

        // Adds a log line on the UI thread, the way the player's reports arrive.
        compose.runOnUiThread { app.addPlayerLog("probe: state READY") }
        awaitText("probe: state READY")
        // Index 1 picks the second Copy button on the screen, the one for the player log.
        compose.onAllNodesWithText("Copy")[1].performScrollTo().performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard holds the whole player log joined with newlines.
        assertEquals(app.playerLog.joinToString("\n"), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(app.playerLog.contains("probe: state READY"))
        awaitText("Player log copied to clipboard")
    }

    @Test
    fun statusComparesTheServerVersionWithThisBuild() {
        // Version code 290 with no minimum; "Up to date" here and "A newer version" for 292 below
        // mean this build's code is at least 290 and below 292.
        stub.setServerVersion("1.0.4", 290, 0)
        openFromSettings("Service status")
        awaitText("Up to date")
        compose.onNodeWithText("Online").assertExists()
        compose.onNodeWithText("Server: 1.0.4 (290)").assertExists()
        compose.onNodeWithText("Go to update").assertDoesNotExist()

        // Going back and reopening makes the status screen ask the server again after its version
        // has changed.
        compose.onNodeWithContentDescription("Back").performClick()
        stub.setServerVersion("1.0.6", 292, 0)
        compose.onNodeWithText("Service status").performScrollTo().performClick()
        awaitText("A newer version is available")
        compose.onNodeWithText("Go to update").performClick()
        awaitText("Update available")
        compose.onNodeWithText("Version 1.0.6 (292)").assertExists()
        compose.onNodeWithText("Faster home screen; subtitle fixes.").assertExists()
    }

    @Test
    fun requiredUpdateOpensAtStartIsFollowedAfterARestartAndHandedToTheInstaller() {
        // The root's own update check routes to the update screen when this build is below the minimum.
        stub.setServerVersion("1.0.6", 292, 292)
        // The scenario is kept so it can be closed later to simulate a restart.
        val first = testApp.launch()
        awaitText("Update required")
        // A required update offers no way back.
        compose.onNodeWithContentDescription("Back").assertDoesNotExist()
        compose.onNodeWithText("Download").performClick()

        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The download id is saved by UpdateDownloadWorker, so the shadow's request can be found
        // from it.
        val id = UpdateDownloadWorker.pendingDownloadId(app)
        // The inner shadowOf gives the recorded Request; the outer one gives its shadow, whose
        // size, progress and status can be set.
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        assertEquals("${stub.url}/downloads/vaultstream.apk", request.uri.toString())
        request.totalSize = 1000
        // 400 of 1000 bytes shows as 40%.
        request.bytesSoFar = 400
        request.status = DownloadManager.STATUS_RUNNING
        awaitText("Downloading… 40%")

        // A new start while the download runs opens the update screen, which follows it again.
        first.close()
        // The new start has to find the running download from the saved id and show its progress
        // again.
        testApp.launch()
        awaitText("Downloading… 40%")
        request.bytesSoFar = 1000
        request.status = DownloadManager.STATUS_SUCCESSFUL
        awaitText("Install")
        // After success nothing remains to resume.
        assertFalse(UpdateDownloadWorker.hasPendingResume(app))
        compose.onNodeWithText("Install").performClick()
        // The install button starts an activity, read here from the application shadow.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The intent points at the same URI that DownloadManager reports for the finished
        // download.
        assertEquals(downloads.getUriForDownloadedFile(id), install.data)
    }

    @Test
    fun kidModeIsSetOnTheServerAndLiftedOnlyWithTheRightOtp() {
        show { KidModePill(app) }
        // onNode fails unless exactly one node matches, so the pill has to be the only clickable
        // node.
        compose.onNode(hasClickAction()).performClick()
        compose.onNodeWithText("Enable").performClick()
        await("kid level on the server") { stub.kidLevel == 1 }
        assertTrue(app.kidModeActive.value)

        compose.onNode(hasClickAction()).performClick()
        awaitText("Disable Kid Mode?")
        val right = stub.currentOtp()
        // Adds one to the right code mod 1,000,000 and pads it to six digits, so it is always a
        // different well-formed code: "999999" gives "000000" and "000123" gives "000124".
        compose.onNode(hasSetTextAction()).performTextInput(((right.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        compose.onNodeWithText("Disable").performClick()
        awaitText("Invalid OTP")
        assertTrue(app.kidModeActive.value)
        // The failed attempt leaves the level on the server unchanged.
        assertEquals(1, stub.kidLevel)

        compose.onNode(hasSetTextAction()).performTextInput(stub.currentOtp())
        compose.onNodeWithText("Disable").performClick()
        await("dialog closed") { compose.onAllNodesWithText("Disable Kid Mode?").fetchSemanticsNodes().isEmpty() }
        assertFalse(app.kidModeActive.value)
        assertEquals(0, stub.kidLevel)
    }

    @Test
    fun speedTestDownloadsTheServersFile() {
        // Holds the stub's replies to /health until releaseReplies, so the measured round trip
        // includes the pause below.
        stub.holdReplies = "/health"
        show { SpeedTestSheet(app) {} }
        await("health asked") { stub.requests.any { it.path == "/api/v1/health" } }
        // A real 400 ms pause while the reply is held.
        Thread.sleep(400)
        stub.releaseReplies()
        awaitText("ms to CDN", substring = true)
        // The label shows the whole measured round trip, not a fraction of it.
        val shown = compose.onNodeWithText("ms to CDN", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text.substringBefore("ms").toLong()
        // At least 400 shows that the held time was counted in full.
        assertTrue("$shown ms", shown >= 400)
        compose.onNodeWithText("Run Speed Test (10 MB)").performClick()
        awaitText("Last speed test: ", substring = true)
        // The 10 MB test has to fetch the server's /speedtest.bin.
        assertTrue(stub.requests.any { it.path == "/speedtest.bin" })
    }
}
