/*
 * Sends single telemetry events to a backend as JSON without blocking the caller. report wraps its
 * arguments, plus the device and app fields fixed at construction, in one TelemetryEvent inside an
 * "events" list. It serializes that list and posts it with a bearer token from an IO coroutine.
 * Calls return at once, and send failures only reach the debug log. The companion's deviceType
 * classifies the running device from its build model and manufacturer.
 */
package com.ralretra.vaultstream.data.telemetry

import android.os.Build
import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class TelemetryReporter(
    private val baseUrl: String,
    private val bearerToken: String,
    private val deviceType: String,
    private val appVersion: String,
    private val deviceId: String,
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()
    /**
     * Fields left at their defaults, such as null errors, an empty extra map or empty device
     * strings, are omitted from the JSON rather than sent as null or empty.
     */
    private val json = Json { encodeDefaults = false }
    private val scope = CoroutineScope(Dispatchers.IO)

    fun report(
        mediaId: Int,
        contentType: String,
        eventType: String,
        errorCode: String? = null,
        errorMessage: String? = null,
        extraData: Map<String, String> = emptyMap(),
    ) {
        scope.launch {
            try {
                val body = json.encodeToString(
                    mapOf("events" to listOf(TelemetryEvent(
                        media_id = mediaId,
                        content_type = contentType,
                        event_type = eventType,
                        device_id = deviceId,
                        error_code = errorCode,
                        error_message = errorMessage,
                        device_type = deviceType,
                        app_version = appVersion,
                        extra = extraData,
                    )))
                )
                val request = Request.Builder()
                    .url("$baseUrl/api/v1/telemetry")
                    .post(body.toRequestBody("application/json".toMediaType()))
                    .header("Authorization", "Bearer $bearerToken")
                    .build()
                // The response is closed unread; an HTTP error status does not throw here, so only
                // connection or timeout failures reach the catch.
                client.newCall(request).execute().use {}
            } catch (e: Exception) {
                // Serialization and network exceptions are both swallowed here, so report never
                // signals failure to its caller.
                Log.d("Telemetry", "Telemetry send failed (non-fatal): ${e.message}")
            }
        }
    }

    @Serializable
    data class TelemetryEvent(
        val media_id: Int,
        val content_type: String,
        val event_type: String,
        val device_id: String = "",
        val error_code: String? = null,
        val error_message: String? = null,
        val device_type: String = "",
        val app_version: String = "",
        val extra: Map<String, String> = emptyMap(),
    )

    companion object {
        // Chromecast devices and non-Pixel Google devices count as TV.
        fun deviceType(): String {
            // The checks are case-sensitive, so for example a model named "chromecast" in
            // lowercase would not match.
            val isTv = Build.MODEL.contains("Chromecast") ||
                Build.MANUFACTURER.contains("Google") && Build.MODEL.contains("Pixel").not()
            return if (isTv) "android_tv" else "android_phone"
        }
    }
}
