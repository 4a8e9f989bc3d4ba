/*
 * Drives the app's start-up paths under Robolectric. Each test launches through TestApp in a
 * chosen activation or subscription state, then checks the screens through the Compose rule and
 * the stub backend's recorded requests. The notice test builds a second application instance on
 * the same base context to show that a dismissal outlives a restart. The inactivity test runs
 * watchInactivity under virtual time against a hand-built nav graph, once per route.
 */
package com.ralretra.vaultstream.ui

import android.content.Context
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import org.junit.Assert.assertFalse
import com.ralretra.vaultstream.TestApp
import com.ralretra.vaultstream.appComposeRule
import com.ralretra.vaultstream.await
import com.ralretra.vaultstream.VaultStreamApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** The app's start: Settings, activation, the subscription gate, critical notices, inactivity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val testApp = TestApp()
    private val compose = appComposeRule()

    /**
     * testApp is the outer rule, so its setup runs before the Compose rule's and its teardown
     * after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testApp).around(compose)

    @Test
    fun unconfiguredStartLandsOnSettings() {
        // With no stored activation the app opens on Settings, whose server field must show the
        // stub's URL.
        testApp.launch(activated = false)
        compose.onNodeWithText("Activation code").assertExists()
        compose.onNodeWithText(testApp.stub.url).assertExists()
    }

    @Test
    fun activationWithTheRightCodeReachesHomeAndAWrongOneShowsTheError() {
        testApp.launch(activated = false)
        compose.onNodeWithText("Activation code").performTextInput("WRONG-CODE")
        compose.onNodeWithText("Activate").performClick()
        // A refused code must show the exact error text within 5000 ms and leave the token store
        // unconfigured.
        compose.await(5_000) { compose.onAllNodes(hasTextExactly("Invalid activation code")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(!testApp.app.tokenStore.isConfigured())

        // The field is found by the wrong code it now holds, and that text is replaced with the
        // code the stub accepts.
        compose.onNodeWithText("WRONG-CODE").performTextReplacement(testApp.stub.activationCode)
        compose.onNodeWithText("Activate").performClick()
        // The Search icon appearing marks arrival on Home.
        compose.await(5_000) { compose.onAllNodesWithContentDescription("Search").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Activation code").assertDoesNotExist()
        assertTrue(testApp.app.tokenStore.isConfigured())
        // A fresh activation with an active subscription must not bring up the lock.
        compose.onNodeWithText("Subscription expired").assertDoesNotExist()
    }

    @Test
    fun expiredSubscriptionLocksTheApp() {
        // subscribed = false makes the subscription check fail, so the lock text must appear.
        testApp.launch(subscribed = false)
        compose.await(5_000) { compose.onAllNodesWithText("Subscription expired").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun activeSubscriptionLeavesTheAppOpen() {
        testApp.launch()
        // Waits until the subscription request has been sent, then idles so its reply is applied
        // before checking that no lock appeared.
        compose.await(5_000) { testApp.stub.requests.any { it.path == "/api/v1/subscription" } }
        compose.waitForIdle()
        compose.onNodeWithText("Subscription expired").assertDoesNotExist()
    }

    @Test
    fun criticalNoticeIsDismissedAndStaysDismissedAfterARestart() {
        // Notice 99 is marked critical, so it appears at start-up.
        testApp.stub.addNotice(99, "critical", "Maintenance tonight", "Streams stop at 02:00.")
        testApp.launch()
        compose.await(5_000) { compose.onAllNodes(hasTextExactly("Maintenance tonight")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Dismiss").performClick()
        compose.onNodeWithText("Maintenance tonight").assertDoesNotExist()

        // A second instance attached through reflection to the first app's base context reads the
        // same stored data, and onCreate loads its dismissed ids.
        val restarted = VaultStreamApplication()
        ReflectionHelpers.callInstanceMethod<Unit>(
            restarted, "attach", ReflectionHelpers.ClassParameter.from(Context::class.java, testApp.app.baseContext),
        )
        restarted.onCreate()
        // Only notice 99 must come back as dismissed.
        assertEquals(setOf(99), restarted.dismissedNoticeIds.value)
    }

    @Test
    fun anIdleHourOutsideThePlayerFinishesTheActivity() {
        val scenario = testApp.launch()
        // A last-activity time 3,660,000 ms (61 minutes) before now, so more than an hour has
        // passed.
        val hourAgo = mutableStateOf(System.currentTimeMillis() - 3_660_000L)
        // Builds a controller on the given route, runs one inactivity check and reports whether
        // the activity began finishing.
        fun finishesOn(route: String): Boolean {
            var finishing = false
            scenario.onActivity { activity ->
                val nav = NavHostController(activity).apply {
                    // Composable destinations need ComposeNavigator registered before the graph is
                    // set.
                    navigatorProvider.addNavigator(ComposeNavigator())
                    graph = createGraph(startDestination = "home") {
                        composable("home") {}
                        composable("player/{mediaId}") {}
                    }
                    navigate(route)
                }
                // Virtual time: the minute that watchInactivity waits between checks passes at once.
                val scope = TestScope()
                val job = scope.launch { watchInactivity(nav, activity, hourAgo) }
                // 60,001 ms is just past the one-minute wait, so exactly one check runs before the
                // job is cancelled and its loop stops.
                scope.advanceTimeBy(60_001L)
                job.cancel()
                finishing = activity.isFinishing
            }
            return finishing
        }
        // The player route is checked first, because once finish has been called isFinishing stays
        // true for the later check.
        assertFalse(finishesOn("player/101"))
        assertTrue(finishesOn("home"))
    }
}
