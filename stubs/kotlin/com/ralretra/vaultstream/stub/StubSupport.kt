// Test-only replacement of the app's server: the api/support endpoints (library checks, TMDB-like search, tickets).
package com.ralretra.vaultstream.stub

import com.ralretra.vaultstream.stub.StubCall.Companion.ok
import com.ralretra.vaultstream.stub.StubCall.Companion.refuse
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import java.time.Instant
import java.time.temporal.ChronoUnit

/** api/support: what the library holds by TMDB id, requests and reports as tickets, their responses. */
class StubSupport(private val stub: StubBackend) {
    private val data = stub.data

    fun handle(call: StubCall): MockResponse = when (call.route) {
        "GET check-library" ->
            StubCall.json(200, check(requireNotNull(call.int("tmdb_id")) { "tmdb_id required" }, call.query("type")))
        "POST check-library-batch" -> call.bodyObjects("items").associate {
            val tmdbId = requireNotNull(it["tmdb_id"]?.jsonPrimitive?.intOrNull) { "tmdb_id required" }
            tmdbId.toString() to check(tmdbId, it["type"]?.jsonPrimitive?.content)
        }.let { ok("results" to it) }
        "GET search" -> search(call)
        "POST request" -> request(call)
        "POST report" -> report(call)
        "GET tickets" -> stub.tickets.filter { t -> call.query("category").let { it == null || it == t.category } }
            .sortedByDescending { it.createdAt }.map(::ticket).let { ok("tickets" to it) }
        "GET unread-responses" -> ok("count" to stub.tickets.count { it.response != null && !it.read })
        "POST mark-read" -> markRead(call)
        else -> stub.notFound()
    }

    private fun inLibrary(tmdbId: Int, type: String?) =
        data.titles.firstOrNull { it.tmdbId == tmdbId && (type == null || it.type == type) }

    private fun check(tmdbId: Int, type: String?) = inLibrary(tmdbId, type)
        ?.let { mapOf("in_library" to true, "media_id" to it.id, "title" to it.title, "has_hls" to true) }
        ?: mapOf("in_library" to false, "has_hls" to false)

    /** Case-insensitive substring of the title among tmdb.json's titles of that type. */
    private fun search(call: StubCall): MockResponse {
        val query = requireNotNull(call.query("query")) { "query required" }
        val type = call.query("type")
        val results = data.tmdb.filter { (type == null || it.type == type) && it.title.contains(query, ignoreCase = true) }
            .map {
                mapOf(
                    "tmdb_id" to it.tmdbId, "title" to it.title, "year" to it.year, "type" to it.type,
                    "poster_url" to "${stub.url}/posters/tmdb-${it.tmdbId}.png", "overview" to it.overview,
                )
            }
        return ok("results" to results)
    }

    private fun request(call: StubCall): MockResponse {
        val tmdbId = requireNotNull(call.bodyInt("tmdb_id")) { "tmdb_id required" }
        val title = requireNotNull(call.bodyString("title")) { "title required" }
        if (inLibrary(tmdbId, call.bodyString("type")) != null) return refuse("Already in library")
        if (stub.tickets.any { it.category == "request" && it.tmdbId == tmdbId }) return refuse("Already requested")
        val subject = call.bodyInt("year")?.let { "$title ($it)" } ?: title
        return ok("ticket_id" to open("request", subject, tmdbId = tmdbId))
    }

    private fun report(call: StubCall): MockResponse {
        val mediaId = requireNotNull(call.bodyInt("media_id")) { "media_id required" }
        val category = call.bodyString("category").orEmpty()
        if (category.isBlank()) return refuse("Category required")
        val title = data.media[mediaId]?.displayTitle ?: data.title(mediaId).title
        val id = open("report", "$category: $title", mediaId = mediaId)
        return ok("ticket_id" to id, "message" to "Report received")
    }

    private fun open(category: String, subject: String, mediaId: Int? = null, tmdbId: Int? = null): Int {
        val id = (stub.tickets.maxOfOrNull { it.id } ?: 0) + 1
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        stub.tickets += StubData.Ticket(id, category, subject, "open", mediaId = mediaId, tmdbId = tmdbId, createdAt = now, read = true)
        return id
    }

    private fun ticket(t: StubData.Ticket) = mapOf(
        "id" to t.id, "category" to t.category, "subject" to t.subject, "status" to t.status, "response" to t.response,
        "response_at" to t.responseAt, "media_id" to t.mediaId, "created_at" to t.createdAt, "is_expired" to false,
    )

    private fun markRead(call: StubCall): MockResponse {
        val all = call.bodyBoolean("all") == true
        val ids = call.bodyInts("ticket_ids").toSet()
        stub.tickets.filter { all || it.id in ids }.forEach { it.read = true }
        return ok()
    }
}
