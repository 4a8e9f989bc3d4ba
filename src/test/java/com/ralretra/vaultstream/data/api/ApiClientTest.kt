package com.ralretra.vaultstream.data.api

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.ralretra.vaultstream.data.auth.TokenStore
import com.ralretra.vaultstream.data.telemetry.TelemetryReporter
import com.ralretra.vaultstream.stub.StubBackend
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import java.util.UUID

/** ApiClient and VaultStreamApi as the app calls them, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val stub = StubBackend().start()
    private val tokenStore = TokenStore(context)
    private val client = ApiClient(tokenStore)

    @Before
    fun pointAtStub() {
        tokenStore.serverUrl = stub.url
    }

    @After
    fun stopStub() = stub.close()

    private fun activate(): String = runBlocking {
        val reply = client.api.activate(mapOf("code" to stub.activationCode))
        assertEquals("ok", reply.status)
        reply.token!!.also(tokenStore::saveToken)
    }

    @Test
    fun activationTokenGoesOutAsBearer() {
        val token = activate()
        runBlocking { client.api.getGenres() }
        assertEquals("Bearer $token", stub.requests.last().getHeader("Authorization"))
    }

    @Test
    fun callWithoutTokenIsRefusedWith401() {
        val error = assertThrows(HttpException::class.java) { runBlocking { client.api.getHome() } }
        assertEquals(401, error.code())
    }

    @Test
    fun libraryQueryFiltersSortsAndPages() {
        activate()
        // Drama+Mystery, 2017-2022, letter S (leading "The " ignored), maturity <= 3: The Silent Harbor
        // (2018) and Salt and Static (2021); each filter alone would also let one more title in.
        val page = runBlocking {
            client.api.getMovies(
                genres = listOf("Drama", "Mystery"), yearMin = 2017, yearMax = 2022, sort = "year", order = "asc",
                page = 2, perPage = 1, letter = "S", maturity = "3",
            )
        }
        assertEquals(listOf("Salt and Static"), page.items.map { it.title })
        assertEquals(2, page.total)
    }

    @Test
    fun telemetryReportReachesServer() {
        activate()
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString()
        val reporter = TelemetryReporter(
            tokenStore.serverUrl, tokenStore.getToken() ?: "", TelemetryReporter.deviceType(), "1.0.5", deviceId,
        )
        reporter.report(102, "movie", "error", errorCode = "E_DECODE")
        val deadline = System.currentTimeMillis() + 5_000
        while (stub.telemetryEvents.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val event = stub.telemetryEvents.single()
        assertEquals(
            listOf("102", "movie", "error", "E_DECODE", "1.0.5", TelemetryReporter.deviceType(), deviceId),
            listOf("media_id", "content_type", "event_type", "error_code", "app_version", "device_type", "device_id")
                .map { event[it]?.jsonPrimitive?.content },
        )
    }
}
