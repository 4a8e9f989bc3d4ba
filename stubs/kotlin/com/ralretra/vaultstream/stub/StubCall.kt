// Test-only replacement of the app's server: one HTTP request as its routes read it, and the replies they give.
package com.ralretra.vaultstream.stub

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * Method, path segments, query and JSON body of a request. [route] is the method and the path
 * below [depth] segments, with every number written "#", e.g. "GET media/#/play"; [id] is the first
 * number of that path.
 */
class StubCall(request: RecordedRequest, depth: Int) {
    val method: String = request.method ?: "GET"
    private val url = requireNotNull(request.requestUrl)
    val parts: List<String> = url.pathSegments.filter { it.isNotEmpty() }
    val bearer: String? = request.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
    private val bodyText = request.body.clone().readUtf8()
    private val rest = parts.drop(depth)
    val route: String = method + " " + rest.joinToString("/") { if (it.toIntOrNull() != null) "#" else it }
    val id: Int get() = rest.firstNotNullOf { it.toIntOrNull() }

    fun query(name: String): String? = url.queryParameter(name)?.takeIf { it.isNotEmpty() }
    fun queries(name: String): List<String> = url.queryParameterValues(name).filterNotNull()
    fun int(name: String): Int? = query(name)?.toIntOrNull()

    val body: JsonObject by lazy {
        if (bodyText.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(bodyText).jsonObject
    }
    fun bodyString(name: String): String? = (body[name] as? JsonPrimitive)?.takeIf { it.isString }?.content
    fun bodyInt(name: String): Int? = (body[name] as? JsonPrimitive)?.intOrNull
    fun bodyDouble(name: String): Double? = (body[name] as? JsonPrimitive)?.content?.toDoubleOrNull()
    fun bodyBoolean(name: String): Boolean? = (body[name] as? JsonPrimitive)?.booleanOrNull
    fun bodyList(name: String): List<JsonElement> = (body[name] as? JsonArray) ?: emptyList()
    fun bodyInts(name: String): List<Int> = bodyList(name).mapNotNull { it.jsonPrimitive.intOrNull }
    fun bodyObjects(name: String): List<JsonObject> =
        requireNotNull(body[name]) { "$name required" }.jsonArray.map { it.jsonObject }

    companion object {
        /** Kotlin values (maps, lists, strings, numbers, booleans, null) as JSON. */
        fun toJson(value: Any?): JsonElement = when (value) {
            null -> JsonNull
            is JsonElement -> value
            is String -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
            is Iterable<*> -> JsonArray(value.map { toJson(it) })
            else -> throw IllegalArgumentException("Not JSON: $value")
        }

        fun json(code: Int, body: Any?): MockResponse = MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json").setBody(toJson(body).toString())

        fun ok(vararg fields: Pair<String, Any?>): MockResponse = json(200, mapOf("status" to "ok") + fields)
        fun refuse(message: String): MockResponse = json(200, mapOf("status" to "error", "message" to message))
        fun error(code: Int, message: String): MockResponse = json(code, mapOf("status" to "error", "message" to message))

        fun bytes(data: ByteArray, type: String): MockResponse = MockResponse().setResponseCode(200)
            .setHeader("Content-Type", type).setBody(okio.Buffer().write(data))
    }
}
