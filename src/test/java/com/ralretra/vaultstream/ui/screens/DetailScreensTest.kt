/*
 * Walks the movie, show, season and staff detail screens, mostly reached by launching the app and
 * picking a search result. Tests check each screen's content and the requests the stub records,
 * and some flip stub switches such as refuseFavorites. Helpers wait up to 10,000 ms on semantics
 * matchers or request counts. heart waits for an enabled node, so a click never lands while a
 * toggle is pending. settled waits for the detail's own calls and then pauses, so their replies
 * are applied before the checks begin. One test composes SeasonEpisodesScreen alone in a
 * ComponentActivity to drive its refresh key by hand.
 */
package com.ralretra.vaultstream.ui.screens

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import com.ralretra.vaultstream.TestApp
import com.ralretra.vaultstream.appComposeRule
import com.ralretra.vaultstream.await
import com.ralretra.vaultstream.data.api.PositionRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The detail screens as the NavHost shows them (reached through Home's Search), against the stub. */
@RunWith(RobolectricTestRunner::class)
class DetailScreensTest {
    private val testApp = TestApp()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testApp).around(compose)

    /**
     * Read through testApp on every use rather than stored when the test is constructed.
     */
    private val stub get() = testApp.stub

    private fun waitFor(matcher: SemanticsMatcher) = compose.await(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitFor(hasText(text))
        // The node is scrolled into view first, so the click lands on a laid-out, visible node.
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /** Scrolls the staff screen's credit list to [title] and opens it. */
    private fun credit(title: String) {
        waitFor(hasText("Credits"))
        // onNode needs exactly one match, so the credit list must be the only node that offers
        // scroll-to-node.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        compose.onNodeWithText(title).performClick()
    }

    /** Waits until the heart shows [description] and takes clicks again (no toggle in flight). */
    private fun heart(description: String, click: Boolean = true) {
        // Requiring isEnabled as well as the description means a toggle still in flight keeps the
        // wait going.
        waitFor(hasContentDescription(description) and isEnabled())
        if (click) compose.onNodeWithContentDescription(description).performClick()
    }

    /** Waits until the detail's own calls (first load, resume refresh, favourite checks) have reached the stub. */
    private fun settled(path: String, calls: Int) {
        // Counts every request to path and needs at least calls of them, so extra refreshes do not
        // break the wait.
        compose.await(10_000) { stub.requests.count { it.path == path } >= calls }
        // The last replies are still on their way back to the screen when the stub has seen the calls.
        Thread.sleep(500)
        compose.waitForIdle()
    }

    /** Launches the app and opens [title] from the search results of [query]. */
    private fun open(query: String, title: String) {
        testApp.launch()
        waitFor(hasContentDescription("Search"))
        compose.onNodeWithContentDescription("Search").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.onNode(hasText("Search") and hasClickAction()).performClick()
        waitFor(hasText(title))
        compose.onNodeWithText(title).performClick()
    }

    /**
     * Compares the exact method and the full path, query included.
     */
    private fun requested(method: String, path: String) =
        stub.requests.any { it.method == method && it.path == path }

    /** The paths of the favourite toggles sent for the show Harbor Lights (201). */
    private fun showToggles() = stub.requests.map { it.path!! }.filter { it.startsWith("/api/v1/favorites/toggle?id=201") }

    @Test
    fun movieDetailFavouriteOnOffAndRevertWhenRefused() {
        open("Silent", "The Silent Harbor")
        waitFor(hasText("Director: Jon Hale"))
        compose.onNodeWithText("104 min").assertExists()
        compose.onNodeWithText("Subtitles: English, Spanish").assertExists()
        // Four requests for the movie's path must reach the stub before the hearts are touched, so
        // replies still arriving do not overlap the toggles.
        settled("/api/v1/media/movie/101", 4)

        heart("Favorite")
        heart("Unfavorite", click = false)
        // Each toggle is checked both on screen and in the stub's favourites set.
        assertTrue(101 in stub.favorites)
        heart("Unfavorite")
        heart("Favorite", click = false)
        assertFalse(101 in stub.favorites)

        // The request count is taken so that only requests sent after the refusal is switched on
        // are searched.
        stub.refuseFavorites = true
        val before = stub.requests.size
        heart("Favorite")
        // The movie's toggle goes to /api/v1/favorites/101; after it is refused the heart must
        // fall back to Favorite.
        compose.await(10_000) { stub.requests.drop(before).any { it.path == "/api/v1/favorites/101" } }
        heart("Favorite", click = false)
        compose.onNodeWithContentDescription("Unfavorite").assertDoesNotExist()

        // With no app to open the trailer, the tap leaves the detail as it was.
        shadowOf(testApp.app).checkActivities(true)
        click("▶ Watch Trailer")
        compose.onNodeWithText("Director: Jon Hale").assertExists()
    }

    @Test
    fun reportNeedsCategoryThenShowsTicketNumber() {
        open("Silent", "The Silent Harbor")
        waitFor(hasText("Report Issue") and hasClickAction())
        compose.onNode(hasText("Report Issue") and hasClickAction()).performScrollTo().performClick()
        waitFor(hasText("Send"))
        // Send stays disabled until a category is picked, and clicking it anyway must send no
        // report.
        compose.onNodeWithText("Send").assertIsNotEnabled().performClick()
        assertFalse(stub.requests.any { it.path == "/api/support/report" })

        compose.onNodeWithText("Audio problem").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("No sound after 5 minutes")
        compose.onNodeWithText("Send").performClick()
        // The ticket number shown is the one the stub returns.
        waitFor(hasText("Report sent — ticket #3"))
        // single also asserts that exactly one report was sent; the body text is the failure
        // message.
        val body = stub.requests.single { it.path == "/api/support/report" }.body.readUtf8()
        assertTrue(body, body.contains("\"category\":\"audio\"") && body.contains("\"media_id\":101"))
    }

    @Test
    fun showDetailFavouriteToggles() {
        open("Lights", "Harbor Lights")
        // The show needs two requests for its path before its heart is used.
        settled("/api/v1/media/tv/201", 2)
        heart("Favorite")
        heart("Unfavorite", click = false)
        assertTrue(201 in stub.favorites)
        heart("Unfavorite")
        heart("Favorite", click = false)
        assertFalse(201 in stub.favorites)
        // One on and one off give two toggles, and the first must name the type tv.
        assertEquals(2, showToggles().size)
        assertTrue(showToggles().first().contains("&type=tv&"))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun showDetailOnATvFavouritesTheShowAsAShow() {
        // The television qualifiers plus the leanback feature make the app take its TV layout.
        shadowOf(testApp.app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        open("Lights", "Harbor Lights")
        settled("/api/v1/media/tv/201", 2)
        // The heart sits above the seasons that take the first focus.
        compose.onNodeWithContentDescription("Favorite").performScrollTo().performClick()
        heart("Unfavorite", click = false)
        // A single toggle is sent here, and it must still carry type=tv.
        assertTrue(showToggles().single().contains("&type=tv&"))
    }

    @Test
    fun seasonThatFailedToLoadShowsItsEpisodesOnRefresh() {
        // The key is read inside setContent, so raising it recomposes the screen with a new key
        // and reloads the season.
        val refreshKey = mutableIntStateOf(0)
        // Shown on its own: the NavHost gives the screen no refresh key. Not activated yet, so
        // the first load is refused.
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent { SeasonEpisodesScreen(201, 1, rememberNavController(), progressRefreshKey = refreshKey.intValue) }
            }
            // Before activation the backend answers 401, and the screen shows that error.
            waitFor(hasText("HTTP 401", substring = true))
            testApp.activate()
            refreshKey.intValue++
            waitFor(hasText("3 episodes"))
        }
    }

    @Test
    fun seasonShowsProgressTogglesWatchedAndPlaysEpisode() {
        open("Lights", "Harbor Lights")
        // 1290 of 2580 seconds on episode 2112 is half, so the season list must show 50%.
        runBlocking { testApp.app.apiClient.api.putPlaybackPosition(2112, PositionRequest(1290.0, 2580.0)) }
        click("Season 1")
        waitFor(hasText("50%"))

        // Marking the first episode sends a playback position for 2111; tapping Watched undoes it,
        // leaving all three episodes at Mark watched.
        compose.onAllNodesWithText("Mark watched")[0].performClick()
        waitFor(hasText("Watched"))
        assertTrue(requested("PUT", "/api/v1/playback-position/2111"))
        compose.onNodeWithText("Watched").performClick()
        compose.await(10_000) { compose.onAllNodesWithText("Mark watched").fetchSemanticsNodes().size == 3 }

        compose.onNodeWithText("2. Low Tide").performClick()
        // Tapping episode 2 requests play for season 1, episode 2 with the phone device type.
        compose.await(10_000) { requested("GET", "/api/v1/media/201/play?season=1&episode=2&device_type=android_phone") }
    }

    @Test
    fun castCardOpensStaffWhoseCreditsOpenTheirDetail() {
        open("Silent", "The Silent Harbor")
        // The cast row scrolls sideways inside the page: bring the page's end (below it) into view.
        waitFor(hasText("Report Issue") and hasClickAction())
        compose.onNode(hasText("Report Issue") and hasClickAction()).performScrollTo()
        // The cast card opens the staff screen with its credits list.
        click("Mara Quill")
        waitFor(hasText("Credits"))
        credit("Harbor Lights")
        waitFor(hasText("Seasons"))
        // A show credit opens the show detail, loaded through tv/201.
        assertTrue(requested("GET", "/api/v1/media/tv/201"))

        // The on-screen arrow returns to the staff credits.
        compose.onNodeWithText("←").performClick()
        credit("Salt and Static")
        // A movie credit loads movie/102 and shows its director.
        compose.await(10_000) { requested("GET", "/api/v1/media/movie/102") }
        waitFor(hasText("Director: Ada Moss"))
    }
}
