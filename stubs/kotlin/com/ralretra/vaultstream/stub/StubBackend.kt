// Test-only replacement of the app's server: started in-process on 127.0.0.1 by tests and the start, never shipped.
package com.ralretra.vaultstream.stub

import kotlinx.serialization.json.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/**
 * The app's server, answered from the data files in [dir]/data and the stream in [dir]/hls. Tokens
 * from activate are required by every api/ call; the state (favourites, positions, marks, tickets,
 * kid level) lives as long as the instance. The knobs below are for tests only.
 */
class StubBackend(dir: File = File("stubs")) : Closeable {
    internal val data = StubData(File(dir, "data"))
    internal val hlsDir = File(dir, "hls")
    private val server = MockWebServer()
    private val recorded = CopyOnWriteArrayList<RecordedRequest>()
    private val events = CopyOnWriteArrayList<JsonObject>()

    /** Base address, "http://127.0.0.1:PORT", no trailing slash; valid after [start]. */
    val url: String get() = "http://127.0.0.1:${server.port}"

    /** Every request seen, in order. */
    val requests: List<RecordedRequest> get() = recorded

    /** Every telemetry event received, as decoded JSON. */
    val telemetryEvents: List<JsonObject> get() = events

    /** The code activate accepts (from account.json). */
    val activationCode: String get() = data.account.activationCode

    /** Days left on the subscription; 0 (the data file's value) answers "expired". */
    @Volatile var subscriptionDaysRemaining: Int = data.account.subscription.daysRemaining

    /** When true, every favourites call answers 500. */
    @Volatile var refuseFavorites: Boolean = false

    /** While set, replies to the requests whose path contains it wait until [releaseReplies]. */
    @Volatile var holdReplies: String? = null
    @Volatile private var held = CountDownLatch(1)

    /** Sends the held replies and holds no more until [holdReplies] is set again. */
    fun releaseReplies() {
        holdReplies = null
        held.countDown()
        held = CountDownLatch(1)
    }

    internal var version = data.version
    internal val notices = CopyOnWriteArrayList(data.notices)
    internal val tokens = mutableSetOf<String>()
    internal val castTokens = mutableMapOf<String, Pair<Int, Instant>>()
    internal val favorites = linkedSetOf<Int>()
    internal val positions = linkedMapOf<Int, Position>()
    internal val screened = mutableSetOf<Int>()
    internal val tickets = data.tickets.map { it.copy() }.toMutableList()
    internal var kidLevel = data.account.kidLevel
    private var clock = 0L

    /** A stored playback position; [order] grows with every write, for "most recent first". */
    data class Position(val position: Double, val duration: Double, val order: Long) {
        val ratio: Double get() = if (duration > 0) position / duration else 0.0
    }

    private val api = StubApi(this)
    private val support = StubSupport(this)
    private val media = StubMedia(this)

    fun setServerVersion(name: String, code: Int, minCode: Int) {
        version = version.copy(version = name, versionCode = code, minVersionCode = minCode)
    }

    fun addNotice(
        id: Int, level: String, title: String, message: String,
        minVersionCode: Int = 0, maxVersionCode: Int = Int.MAX_VALUE, status: String = "active",
    ) {
        notices += StubData.NoticeData(id, status, level, title, message, minVersionCode, maxVersionCode)
    }

    /** The six-digit code the account's TOTP secret gives now. */
    fun currentOtp(): String = Totp.code(data.account.totpSecret, Instant.now().epochSecond)

    fun start(): StubBackend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                recorded += request
                val gate = held
                holdReplies?.let { if (it in request.path.orEmpty()) gate.await() }
                return synchronized(this@StubBackend) { answer(request) }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() {
        releaseReplies()
        server.shutdown()
    }

    internal fun newToken(): String = UUID.randomUUID().toString().replace("-", "")
    internal fun tick(): Long = ++clock
    internal fun record(event: JsonObject) { events += event }
    internal fun authorized(call: StubCall): Boolean = call.bearer in tokens

    private fun answer(request: RecordedRequest): MockResponse = try {
        val parts = requireNotNull(request.requestUrl).pathSegments
        val call = StubCall(request, if (parts[0] == "api") 2 else 0)
        when {
            parts[0] != "api" -> media.handle(call)
            parts.getOrNull(1) == "v1" && call.route == "POST activate" -> api.activate(call)
            !authorized(call) -> StubCall.error(401, "Unauthorized")
            parts.getOrNull(1) == "v1" -> api.handle(call)
            parts.getOrNull(1) == "support" -> support.handle(call)
            else -> notFound()
        }
    } catch (e: NoSuchElementException) {
        StubCall.error(404, e.message ?: "Not found")
    } catch (e: IllegalArgumentException) { // bad JSON too: SerializationException is one
        StubCall.error(400, e.message ?: "Bad request")
    }

    internal fun notFound(): MockResponse = StubCall.error(404, "Not found")
}
