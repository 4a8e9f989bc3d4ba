/*
 * Exercises Search, Favourites and Screener, each opened by tapping the clickable node with that
 * content description on Home. Tests check what the screens show and which requests the stub
 * recorded. Helpers wait up to 5000 ms for a text, or for a "METHOD path" line in the stub's
 * request log.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ralretra.vaultstream.TestApp
import com.ralretra.vaultstream.appComposeRule
import com.ralretra.vaultstream.await
import com.ralretra.vaultstream.data.api.MediaSummary
import com.ralretra.vaultstream.data.api.VaultStreamItemType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search, Favourites and Screener as Home's bar opens them, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class BrowseScreensTest {
    private val testApp = TestApp()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testApp).around(compose)

    /**
     * Returns the scenario from launch, after the tap has been made.
     */
    private fun open(way: String) = testApp.launch().also {
        compose.onNode(hasContentDescription(way) and hasClickAction()).performClick()
    }

    private fun waitForText(text: String) =
        compose.await(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Each logged request is compared as method, space, path, for example "GET
     * /api/v1/media/tv/201"; the path keeps any query, so the match must be exact.
     */
    private fun waitForRequest(line: String) =
        compose.await(5_000) { testApp.stub.requests.any { "${it.method} ${it.path}" == line } }

    private fun search(query: String) {
        // onNode needs exactly one match, so this assumes the screen has a single editable field.
        compose.onNode(hasSetTextAction()).performTextInput(query)
        // The click-action matcher picks the button out of the nodes that show the Search text.
        compose.onNode(hasText("Search") and hasClickAction()).performClick()
    }

    @Test
    fun searchListsMoviesAndShowsAndOpensTheirDetail() {
        val scenario = open("Search")
        search("harbor")
        // The show's line "2019 · TV" and the movie's "2018 · Movie" must be listed together for
        // one query.
        waitForText("2019 · TV")
        compose.onNodeWithText("2018 · Movie").assertExists()
        compose.onNodeWithText("Harbor Lights").performClick()
        // Tapping the show must load its detail through tv/201.
        waitForRequest("GET /api/v1/media/tv/201")

        // Back from the detail, the results come back and the movie opens its own detail.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("The Silent Harbor")
        compose.onNodeWithText("The Silent Harbor").performClick()
        waitForRequest("GET /api/v1/media/movie/101")
    }

    @Test
    fun emptyQuerySendsNothing() {
        open("Search")
        // After idling, no request whose path starts with /api/v1/search may have been recorded.
        search("")
        compose.waitForIdle()
        assertFalse(testApp.stub.requests.any { it.path!!.startsWith("/api/v1/search") })
    }

    @Test
    fun favouritesListToggleAndStoredSummaries() {
        // Activates first, so the direct API calls below run as an activated client and the list
        // opens with both titles.
        testApp.activate()
        runBlocking { testApp.app.apiClient.api.run { addFavorite(101); addFavorite(201) } }
        open("Favorites")
        waitForText("Harbor Lights")
        // The stored summaries are one JSON string; they are decoded and compared as a set, so
        // their order is not checked.
        val stored = runBlocking { testApp.app.favoritesPreferences.getAllContent().first() }
        assertEquals(
            setOf(MediaSummary(101, VaultStreamItemType.MOVIE), MediaSummary(201, VaultStreamItemType.TV)),
            testApp.app.json.decodeFromString<List<MediaSummary>>(stored).toSet(),
        )

        // The first heart must send DELETE for 101; it then flips to Favorite, whose tap sends
        // POST, and both hearts must read Unfavorite again.
        compose.onAllNodesWithContentDescription("Unfavorite")[0].performClick()
        waitForRequest("DELETE /api/v1/favorites/101")
        compose.await { compose.onAllNodesWithContentDescription("Favorite").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Favorite")[0].performClick()
        waitForRequest("POST /api/v1/favorites/101")
        compose.await(5_000) { compose.onAllNodesWithContentDescription("Unfavorite").fetchSemanticsNodes().size == 2 }

        compose.onNodeWithText("Harbor Lights").performClick()
        waitForRequest("GET /api/v1/media/tv/201")
    }

    @Test
    fun screenerMarkAndResetChangeTheStats() {
        open("Screener")
        // Marking the first card moves the count from 0 to 1 of 9 and removes The Silent Harbor
        // from the list.
        waitForText("Movies: 0 of 9 screened")
        compose.onAllNodesWithText("Mark screened")[0].performClick()
        waitForText("Movies: 1 of 9 screened")
        compose.onNodeWithText("The Silent Harbor").assertDoesNotExist()

        // Reset asks for confirmation, so both "Reset marks" and "Reset" are tapped.
        compose.onNodeWithText("Reset marks").performClick()
        compose.onNodeWithText("Reset").performClick()
        waitForText("Movies: 0 of 9 screened")
        compose.onNodeWithText("The Silent Harbor").assertExists()
    }
}
