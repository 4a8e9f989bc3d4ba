/*
 * Walks the request-a-title and support flows from Settings, then checks the server side through
 * the app's API client and the stub's recorded requests. searchMovies opens Request, picks Movie,
 * confirms Search stays disabled while Title is empty, types a query and searches; the first two
 * tests build on it. Every wait has a timeout because the stub replies from other threads.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.ralretra.vaultstream.TestApp
import com.ralretra.vaultstream.appComposeRule
import com.ralretra.vaultstream.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Request and Support as Settings reaches them, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class RequestSupportScreensTest {
    private val testApp = TestApp()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testApp).around(compose)

    /** Starts an activated, subscribed app and opens Settings from Home's bar. */
    private fun launchToSettings() {
        testApp.launch()
        // Uses compose.await's default timeout; the Settings button appears only once Home is
        // shown.
        compose.await { compose.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Settings").performClick()
    }

    private fun waitForText(text: String) =
        compose.await(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun searchMovies(query: String) {
        launchToSettings()
        waitForText("Request a title")
        // The entry can sit below the visible part of Settings, so it is scrolled into view before
        // the click.
        compose.onNodeWithText("Request a title").performScrollTo().performClick()
        compose.onNodeWithText("Movie").performClick()
        // Search stays disabled until Title has text.
        compose.onNodeWithText("Search").assertIsNotEnabled()
        compose.onNodeWithText("Title").performTextInput(query)
        compose.onNodeWithText("Search").performClick()
    }

    @Test
    fun requestGoesFromSearchToSentAndCreatesTicket() {
        searchMovies("stars")
        waitForText("Harbor of Stars (2020)")
        // The note is typed before a result is picked; the confirmation step then repeats it as
        // "Note: 4K please".
        compose.onNodeWithText("Note for staff (optional)").performTextInput("4K please")
        compose.onNodeWithText("Harbor of Stars (2020)").performClick()
        waitForText("Not in the library yet")
        compose.onNodeWithText("Note: 4K please").assertExists()
        compose.onNodeWithText("Request").performClick()
        waitForText("Request sent")

        // Reads the tickets back through the app's API client with the "request" filter.
        val tickets = runBlocking { testApp.app.apiClient.api.getMyTickets("request") }.tickets
        assertTrue(tickets.any { it.subject == "Harbor of Stars (2020)" })
        // single fails unless exactly one request was sent; clone is read so the recorded body
        // buffer is not consumed.
        val sent = testApp.stub.requests.single { it.path == "/api/support/request" }.body.clone().readUtf8()
        assertTrue(sent, "\"note\":\"4K please\"" in sent)
        // The empty query before typing sent no search.
        assertEquals(1, testApp.stub.requests.count { it.path!!.startsWith("/api/support/search") })
    }

    @Test
    fun titleInLibraryIsShownAndRefusalMessageAppears() {
        searchMovies("silent")
        // The batch check marks the catalogue's own title.
        waitForText("In library")
        compose.onNodeWithText("The Silent Harbor (2018)").performClick()
        waitForText("Already in the library as The Silent Harbor")
        compose.onNodeWithText("Request").performClick()
        // The refusal message is shown and no success message appears.
        waitForText("Already in library")
        compose.onNodeWithText("Request sent").assertDoesNotExist()
    }

    @Test
    fun unreadResponseCountsUntilSupportIsOpened() {
        launchToSettings()
        // The stub starts with one unread support reply, shown in the Settings label.
        waitForText("Support (1 new)")
        compose.onNodeWithText("Support (1 new)").performScrollTo().performClick()
        waitForText("Thanks! It is queued and should arrive next week.")
        // Opening Support has to bring the app's unread count to 0.
        compose.await(10_000) { testApp.app.unreadCount.value == 0 }
        compose.onNodeWithContentDescription("Back").performClick()
        // Also waits for "Request a title" so the check runs on Settings itself, not during the
        // transition back.
        compose.await(10_000) {
            compose.onAllNodesWithText("Support (1 new)").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("Request a title").fetchSemanticsNodes().isNotEmpty()
        }
        // The server must agree that nothing is unread.
        assertEquals(0, runBlocking { testApp.app.apiClient.api.getUnreadCount() }.count)
    }
}
