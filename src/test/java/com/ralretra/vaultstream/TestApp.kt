package com.ralretra.vaultstream

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralretra.vaultstream.stub.StubBackend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Starts the backend replacement and points the app's server setting at it. [launch] starts the
 * app the way a configured device does: activated with the stub's code, the app's own start-up run
 * again (telemetry and the clients read the setting and token there), then MainActivity.
 * Pair it with [appComposeRule]: RuleChain.outerRule(testApp).around(composeRule).
 */
class TestApp : ExternalResource() {
    val stub = StubBackend()
    val app: VaultStreamApplication get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    override fun before() {
        stub.start()
        app.tokenStore.serverUrl = stub.url
    }

    override fun after() {
        scenario?.close()
        stub.close()
    }

    /** Activates as Settings does and stores the token. */
    fun activate() = runBlocking {
        app.tokenStore.saveToken(app.apiClient.api.activate(mapOf("code" to stub.activationCode)).token!!)
    }

    /**
     * [subscribed] is the test's own call that makes the stub's subscription active; without it
     * the stub answers expired and the lockout overlay covers the app.
     */
    fun launch(activated: Boolean = true, subscribed: Boolean = true): ActivityScenario<MainActivity> {
        if (subscribed) stub.subscriptionDaysRemaining = 30
        if (activated) activate()
        app.onCreate()
        return ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
    }
}

/**
 * The compose rule for app tests. Effects run on the main thread's dispatcher, as on a device, so
 * what follows a server call (navigation among it) runs on the main thread again; their delays
 * follow Robolectric's clock (shadowOf(getMainLooper()).idleFor). Wait with [await], which runs
 * the main looper.
 */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule() = createEmptyComposeRule(effectContext = Dispatchers.Main)

/** Waits in real time until [condition] holds, running the main looper (replies, effects) meanwhile. */
fun ComposeTestRule.await(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition not met within $timeoutMillis ms" }
        Thread.sleep(20)
    }
}
