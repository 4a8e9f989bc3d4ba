// Test-only replacement of the app's server: the HLS stream, posters, speed-test data and update file.
package com.ralretra.vaultstream.stub

import okhttp3.mockwebserver.MockResponse
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.Instant
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.random.Random

/**
 * Paths outside api/: /hls/{mediaId}/index.m3u8 and /hls/{mediaId}/seg{N}.ts (the same files of
 * stubs/hls for every media id; a bearer token or that media's cast token required),
 * /posters/{name}.png (a solid colour from the name), /speedtest.bin (10 MB) and the APK of version.json.
 */
class StubMedia(private val stub: StubBackend) {
    private val speedTest by lazy { Random(291).nextBytes(10_000_000) }

    fun handle(call: StubCall): MockResponse {
        val parts = call.parts
        return when {
            call.method != "GET" -> stub.notFound()
            parts.size == 3 && parts[0] == "hls" -> hls(call, parts[1].toIntOrNull(), parts[2])
            parts.size == 2 && parts[0] == "posters" && parts[1].endsWith(".png") ->
                StubCall.bytes(png(parts[1].removeSuffix(".png")), "image/png")
            parts == listOf("speedtest.bin") -> StubCall.bytes(speedTest, "application/octet-stream")
            parts.joinToString("/") == stub.version.apk ->
                StubCall.bytes(byteArrayOf(0x50, 0x4b, 0x05, 0x06) + ByteArray(18), "application/vnd.android.package-archive")
            else -> stub.notFound()
        }
    }

    private fun hls(call: StubCall, mediaId: Int?, name: String): MockResponse {
        if (mediaId == null || mediaId !in stub.data.media) return stub.notFound()
        val castToken = call.query("cast_token")
        val cast = castToken?.let { stub.castTokens[it] }?.takeIf { (id, expires) -> id == mediaId && expires.isAfter(Instant.now()) }
        if (cast == null && !stub.authorized(call)) return StubCall.error(401, "Unauthorized")
        val file = File(stub.hlsDir, name)
        return when {
            name == "index.m3u8" -> MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(
                // Segment URIs stay relative; a cast receiver's token has to travel with each of them.
                file.readLines().joinToString("\n", postfix = "\n") {
                    if (cast != null && it.endsWith(".ts")) "$it?cast_token=$castToken" else it
                },
            )
            Regex("seg\\d+\\.ts").matches(name) && file.isFile -> StubCall.bytes(file.readBytes(), "video/mp2t")
            else -> stub.notFound()
        }
    }

    /** A 40x60 PNG of one colour taken from [name]. */
    private fun png(name: String, width: Int = 40, height: Int = 60): ByteArray {
        val rgb = name.hashCode() * -0x61c88647
        val row = ByteArray(1 + width * 3) { i -> if (i == 0) 0 else (rgb shr (8 * (2 - (i - 1) % 3))).toByte() }
        val pixels = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { z -> repeat(height) { z.write(row) } } }
        val header = ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(2).put(0).put(0).put(0).array()
        return ByteArrayOutputStream().apply {
            write(byteArrayOf(-119, 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk(this, "IHDR", header)
            chunk(this, "IDAT", pixels.toByteArray())
            chunk(this, "IEND", ByteArray(0))
        }.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, body: ByteArray) {
        val crc = CRC32().apply { update(type.toByteArray()); update(body) }
        out.write(ByteBuffer.allocate(4).putInt(body.size).array())
        out.write(type.toByteArray())
        out.write(body)
        out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
    }
}
