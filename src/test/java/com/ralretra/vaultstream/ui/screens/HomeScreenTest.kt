package com.ralretra.vaultstream.ui.screens

import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties.Focused
import androidx.compose.ui.semantics.SemanticsProperties.HorizontalScrollAxisRange
import androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange
import androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.platform.app.InstrumentationRegistry
import com.ralretra.vaultstream.TestApp
import com.ralretra.vaultstream.appComposeRule
import com.ralretra.vaultstream.await
import com.ralretra.vaultstream.data.api.PositionRequest
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** HomeScreen as the NavHost shows it on a phone (and once on a TV), against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val testApp = TestApp()
    private val compose = appComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testApp).around(compose)

    private fun urls(path: String): List<HttpUrl> =
        testApp.stub.requests.mapNotNull { it.requestUrl }.filter { it.encodedPath == "/api/v1/$path" }

    private fun awaitUrl(path: String, match: (HttpUrl) -> Boolean = { true }) =
        compose.await(10_000) { urls(path).any(match) }

    private fun awaitText(text: String, substring: Boolean = false) =
        compose.await(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun tab(name: String) = compose.onNode(hasText(name) and hasClickAction()).performClick()

    /** Waits until the library grid can scroll to [title]. */
    private fun awaitInGrid(title: String) = compose.await {
        runCatching {
            compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(VerticalScrollAxisRange))
                .performScrollToNode(hasText(title))
        }.isSuccess
    }

    @Test
    fun firstTapMakesTheHeroSecondTapOpensTheTitle() {
        val scenario = testApp.launch()
        // The first row (recently added, 10 cards) opens centred on its sixth card, 12 Bridges.
        compose.await(10_000) { compose.onAllNodesWithContentDescription("12 Bridges").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(null, urls("home").single().queryParameter("maturity"))
        val overview = runBlocking { testApp.app.apiClient.api.getHome() }.rows
            .flatMap { it.items }.first { it.id == 109 }.overview
        val card = compose.onAllNodesWithContentDescription("12 Bridges").onFirst()
        card.performClick()
        compose.onNodeWithText(overview).assertExists()
        assertTrue(urls("media/movie/109").isEmpty())
        card.performClick()
        awaitUrl("media/movie/109")
        compose.waitForIdle()

        // Back home, a show's card (the TV row, further down) opens tv/{id} the same way.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.await(10_000) { compose.onAllNodesWithContentDescription("12 Bridges").fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(VerticalScrollAxisRange))
            .performScrollToNode(hasContentDescription("Tiny Robots Club"))
        repeat(2) {
            compose.onAllNodesWithContentDescription("Tiny Robots Club").onFirst().performClick()
            compose.waitForIdle()
        }
        awaitUrl("media/tv/202")
    }

    @Test
    fun continueCardsPlayTheEpisodeOrTheMovie() {
        val scenario = testApp.launch()
        runBlocking {
            testApp.app.apiClient.api.putPlaybackPosition(105, PositionRequest(1000.0, 5700.0))
            testApp.app.apiClient.api.putPlaybackPosition(2112, PositionRequest(1200.0, 2580.0))
        }
        tab("Continue")
        awaitText("S1\u00B7E2")
        compose.onAllNodesWithContentDescription("Harbor Lights").onFirst().performClick()
        awaitUrl("media/2112/play") { it.queryParameter("season") == "1" && it.queryParameter("episode") == "2" }

        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tab("Continue")
        awaitText("Stone Lullaby")
        compose.onAllNodesWithContentDescription("Stone Lullaby").onFirst().performClick()
        awaitUrl("media/105/play") { it.queryParameter("season") == null }
    }

    @Test
    fun filteredSortedLetteredLibraryPagesUntilAShortPage() {
        pagingByTwo {
            testApp.launch()
            tab("Movies")
            compose.onNodeWithText("Genre").performClick()
            // The menu lists the genres once api.getGenres has answered.
            awaitText("Drama (", substring = true)
            compose.onNodeWithText("Drama (", substring = true).performClick()
            compose.onNodeWithText("Mystery (", substring = true).performClick()
            compose.onNodeWithText("Year").performClick()
            compose.onNodeWithText("2020s").performClick()
            compose.onNodeWithText("Recently added").performClick()
            compose.onNodeWithText("Title A-Z").performClick()
            compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(HorizontalScrollAxisRange))
                .performScrollToNode(hasText("S"))
            compose.onNodeWithText("S").performClick()

            // Drama+Mystery of the 2020s under S, by title: Sable Winter, Salt and Static | Static Bloom.
            val filtered = { url: HttpUrl ->
                url.queryParameterValues("genre") == listOf("Drama", "Mystery") &&
                    url.queryParameter("year_min") == "2020" && url.queryParameter("year_max") == "2029" &&
                    url.queryParameter("sort") == "title" && url.queryParameter("order") == "asc" &&
                    url.queryParameter("letter") == "S" && url.queryParameter("per_page") == "2"
            }
            awaitUrl("library/movies") { filtered(it) && it.queryParameter("page") == "2" }
            compose.onNodeWithText("Sable Winter").assertExists()
            // Page 2's reply may still be on its way to the grid.
            awaitInGrid("Static Bloom")
            assertEquals(listOf("1", "2"), urls("library/movies").filter(filtered).map { it.queryParameter("page") })
        }
    }

    @Test
    fun aListArrivingAsTheNextFilterIsChosenAsksNoPageForIt() {
        pagingByTwo {
            testApp.stub.holdReplies = "/api/v1/library/movies"
            testApp.launch()
            tab("Movies")
            awaitUrl("library/movies")
            compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(HorizontalScrollAxisRange))
                .performScrollToNode(hasText("S"))
            val chooseS = compose.onNodeWithText("S").fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
            // The whole library's first page reaches the main thread and S is chosen before the next
            // frame, as a tap on S while that list arrives. S's own first page is held meanwhile.
            testApp.stub.releaseReplies()
            testApp.stub.holdReplies = "page=1&per_page=2&letter=S"
            runReplyWithoutAFrame()
            chooseS()
            // Whatever the app asks while S's first page is held comes back before it.
            compose.waitForIdle()
            Thread.sleep(300)
            compose.waitForIdle()
            testApp.stub.releaseReplies()

            val letterS = { url: HttpUrl -> url.queryParameter("letter") == "S" }
            awaitUrl("library/movies") { letterS(it) && it.queryParameter("page") == "2" }
            // Sable Winter, Static Bloom | The Silent Harbor, Summer Ledger are S's first two pages, newest first.
            listOf("Sable Winter", "Static Bloom", "The Silent Harbor", "Summer Ledger").forEach(::awaitInGrid)
            val pages = urls("library/movies").filter(letterS).map { it.queryParameter("page") }
            assertEquals(listOf("1", "2"), pages.take(2))
            assertEquals(pages.distinct(), pages)
        }
    }

    @Test
    fun aNewFiltersFirstPageEqualToTheShownOneStillAsksItsPage2() {
        pagingByTwo {
            // All movies and Drama, newest first, both begin Sable Winter, Static Bloom.
            testApp.stub.holdReplies = "page=2&per_page=2"
            testApp.launch()
            tab("Movies")
            awaitUrl("library/movies") { it.queryParameter("page") == "2" }
            compose.onNodeWithText("Genre").performClick()
            awaitText("Drama (", substring = true)
            val chooseDrama = compose.onNodeWithText("Drama (", substring = true).fetchSemanticsNode()
                .config[SemanticsActions.OnClick].action!!
            // One frame starts Drama's load; its first page lands before another frame could show
            // the grid loading, so the last card stays composed with an equal list.
            compose.mainClock.autoAdvance = false
            chooseDrama()
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeByFrame()
            shadowOf(Looper.getMainLooper()).idle()
            runReplyWithoutAFrame()
            compose.mainClock.autoAdvance = true
            testApp.stub.releaseReplies()
            awaitUrl("library/movies") { it.queryParameter("genre") == "Drama" && it.queryParameter("page") == "2" }
        }
    }

    /** Runs [block] with library pages of two titles, so that the stub's few movies fill several. */
    private fun pagingByTwo(block: () -> Unit) {
        val pageSize = libraryPageSize
        libraryPageSize = 2
        try {
            block()
        } finally {
            libraryPageSize = pageSize
        }
    }

    /** Lets the reply to the last request reach the main thread and runs it there, with no frame. */
    private fun runReplyWithoutAFrame() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun kidModeSendsTheKidLevelAsMaturity() {
        testApp.app.enableKidMode(2)
        testApp.launch()
        awaitUrl("home")
        tab("Continue")
        awaitUrl("continue-watching")
        tab("TV")
        awaitUrl("library/tv")
        for (path in listOf("home", "continue-watching", "library/tv")) {
            assertEquals(path, listOf("2"), urls(path).map { it.queryParameter("maturity") }.distinct())
        }
        // Turning kid mode off reloads without a maturity.
        compose.runOnUiThread { testApp.app.disableKidMode() }
        awaitUrl("library/tv") { it.queryParameter("maturity") == null }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun kidModeOnATvReloadsTheRowsFocusedOnTheirOwnCentre() {
        shadowOf(testApp.app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        testApp.launch()
        val focusedCard = { title: String ->
            compose.await { compose.onAllNodes(SemanticsMatcher.expectValue(Focused, true) and hasText(title)).fetchSemanticsNodes().isNotEmpty() }
        }
        // Recently added's ten cards run three times over; focus starts on the middle copy's sixth.
        focusedCard("12 Bridges")

        // As the pill's Enable does; the kid rows hold three titles, centred on the second.
        val level = testApp.app.kidModeLevel.intValue
        compose.runOnUiThread { testApp.app.enableKidMode(level) }
        runBlocking { testApp.app.authManager.setKidMode(level) }
        awaitUrl("home") { it.queryParameter("maturity") == "1" }
        focusedCard("Paper Lanterns")
        compose.onAllNodesWithContentDescription("12 Bridges").assertCountEquals(0)
    }
}
