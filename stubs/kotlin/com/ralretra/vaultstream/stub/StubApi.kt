// Test-only replacement of the app's server: the api/v1 endpoints, worked out from the stub's data and state.
package com.ralretra.vaultstream.stub

import com.ralretra.vaultstream.stub.StubCall.Companion.json
import com.ralretra.vaultstream.stub.StubCall.Companion.ok
import com.ralretra.vaultstream.stub.StubCall.Companion.refuse
import okhttp3.mockwebserver.MockResponse
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.util.Locale

/** api/v1: activation, catalogue, playback, favourites, cast, notices, screener, account. */
class StubApi(private val stub: StubBackend) {
    private val data = stub.data
    private val url get() = stub.url
    private val genreNames = data.titles.flatMap { it.genres }.distinct().sorted()
    private val segments = File(stub.hlsDir, "index.m3u8").readLines().count { it.endsWith(".ts") }

    fun activate(call: StubCall): MockResponse {
        if (call.bodyString("code") != data.account.activationCode) return refuse("Invalid activation code")
        val token = stub.newToken().also { stub.tokens += it }
        return ok("token" to token)
    }

    fun handle(call: StubCall): MockResponse {
        if (stub.refuseFavorites && call.route.substringAfter(' ').startsWith("favorites")) {
            return StubCall.error(500, "Favorites unavailable")
        }
        return when (call.route) {
            "GET home" -> home(call)
            "GET continue-watching" -> continueWatching(call)
            "GET search" -> search(call)
            "GET library/movies" -> library(call, "movie")
            "GET library/tv" -> library(call, "tv")
            "GET media/movie/#" -> ok("item" to detail(data.title(call.id, "movie")))
            "GET media/tv/#" -> ok("item" to detail(data.title(call.id, "tv")))
            "GET media/#/play" -> play(call)
            "GET genres" -> ok("movies" to genres("movie"), "tv" to genres("tv"))
            "GET playback-progress" -> ok("positions" to stub.positions.mapValues { it.value.ratio })
            "PUT playback-position/#" -> putPosition(call)
            "GET version" -> version()
            "GET favorites" -> stub.favorites.map { card(data.title(it)) }
                .let { ok("items" to it, "page" to 1, "per_page" to 50, "total" to it.size) }
            "POST favorites/#" -> favorite(call.id, true)
            "DELETE favorites/#" -> favorite(call.id, false)
            "POST favorites/toggle" -> requireNotNull(call.int("id")) { "id required" }
                .let { favorite(it, it !in stub.favorites) }
            "POST cast/create" -> cast(call)
            "GET notices" -> notices(call)
            "GET health" -> json(200, mapOf("ok" to true, "server_time" to Instant.now().toString(), "server" to "stub"))
            "GET screener/batch" -> screenerBatch(call)
            "GET screener/stats" -> ok("movies" to screenerStats("movie"), "tv_episodes" to screenerStats("tv"))
            "POST screener/mark" -> screenerMark(call)
            "POST screener/reset" -> pool(call.bodyString("filter")).map { it.id }.filter { it in stub.screened }
                .let { ids -> stub.screened -= ids.toSet(); ok("cleared" to ids.size) }
            "GET staff/#/credits" -> credits(call.id)
            "GET me/kid-level" -> ok("kid_mode_level" to stub.kidLevel)
            "PUT me/kid-level" -> setKidLevel(call)
            "GET subscription" -> subscription()
            "POST telemetry" -> call.bodyObjects("events").forEach(stub::record).let { ok() }
            else -> stub.notFound()
        }
    }

    private fun poster(id: Any) = "$url/posters/$id.png"

    /** Titles at or below the maturity level the call asks for (all when it names none). */
    private fun visible(call: StubCall): List<StubData.Title> {
        val max = call.int("maturity") ?: Int.MAX_VALUE
        return data.titles.filter { it.maturity <= max }
    }

    private fun card(t: StubData.Title) = mapOf(
        "id" to t.id, "title" to t.title, "year" to t.year, "poster_url" to poster(t.id), "content_type" to t.type,
        "rating" to t.rating, "genres" to t.genres, "is_favorited" to (t.id in stub.favorites), "has_hls" to true,
        "encrypted" to false,
    )

    private fun home(call: StubCall): MockResponse {
        val titles = visible(call)
        fun row(id: String, title: String, items: List<StubData.Title>) = mapOf(
            "id" to id, "title" to title,
            "items" to items.map {
                mapOf(
                    "id" to it.id, "media_id" to it.id, "title" to it.title, "content_type" to it.type, "year" to it.year,
                    "poster_url" to poster(it.id), "overview" to it.overview, "genres" to it.genres,
                )
            },
        )
        return ok(
            "rows" to listOf(
                row("recent", "Recently Added", titles.sortedByDescending { it.added }.take(10)),
                row("movies", "Movies", titles.filter { it.type == "movie" }),
                row("tv", "TV Shows", titles.filter { it.type == "tv" }),
                row("top_rated", "Top Rated", titles.sortedByDescending { it.rating }.take(10)),
            ),
        )
    }

    private fun continueWatching(call: StubCall): MockResponse {
        val max = call.int("maturity") ?: Int.MAX_VALUE
        val items = stub.positions.entries.filter { it.value.ratio > 0 && it.value.ratio < 0.9 }
            .sortedByDescending { it.value.order }
            .map { data.media.getValue(it.key) to it.value.ratio }
            .filter { (media, _) -> media.owner.maturity <= max }
            .map { (media, ratio) ->
                val item = mapOf(
                    "media_id" to media.id, "content_type" to media.contentType, "title" to media.owner.title,
                    "poster_url" to poster(media.id), "progress" to ratio,
                )
                val episode = media.episode ?: return@map item
                item + mapOf(
                    "season_number" to media.season, "episode_number" to episode.episodeNumber,
                    "show_media_id" to media.owner.id, "show_poster_url" to poster(media.owner.id),
                )
            }
        return ok("items" to items)
    }

    private fun search(call: StubCall): MockResponse {
        val query = requireNotNull(call.query("q")) { "q required" }
        val limit = call.int("limit") ?: 10
        val hits = data.titles.filter { it.title.contains(query, ignoreCase = true) }
        fun of(type: String) = hits.filter { it.type == type }.take(limit).map(::card)
        return ok("movies" to of("movie"), "tv" to of("tv"))
    }

    /** Genre (all of them), years, letter and maturity filter; sort, order and page arrange. */
    private fun library(call: StubCall, type: String): MockResponse {
        val genres = call.queries("genre")
        val yearMin = call.int("year_min") ?: Int.MIN_VALUE
        val yearMax = call.int("year_max") ?: Int.MAX_VALUE
        val letter = call.query("letter")?.uppercase()
        val matches = visible(call).filter { t ->
            t.type == type && t.year in yearMin..yearMax && (letter == null || t.letter == letter) &&
                genres.all { g -> t.genres.any { it.equals(g, ignoreCase = true) } }
        }
        val ascending = when (call.query("sort") ?: "added") {
            "title" -> matches.sortedBy { it.sortTitle.lowercase() }
            "year" -> matches.sortedBy { it.year }
            "rating" -> matches.sortedBy { it.rating }
            "added" -> matches.sortedBy { it.added }
            else -> throw IllegalArgumentException("Unknown sort ${call.query("sort")}")
        }
        val sorted = if (call.query("order") == "asc") ascending else ascending.reversed()
        val page = maxOf(call.int("page") ?: 1, 1)
        val perPage = maxOf(call.int("per_page") ?: 50, 1)
        val items = sorted.drop((page - 1) * perPage).take(perPage).map(::card)
        return ok("items" to items, "page" to page, "per_page" to perPage, "total" to matches.size)
    }

    private fun subtitles(t: StubData.Title, mediaId: Int) = t.subtitles.map {
        val language = Locale.forLanguageTag(it).getDisplayLanguage(Locale.ENGLISH)
        mapOf("language" to language, "code" to it, "url" to "$url/hls/$mediaId/$it.vtt")
    }

    private fun detail(t: StubData.Title) = mapOf(
        "id" to t.id, "title" to t.title, "content_type" to t.type, "year" to t.year, "overview" to t.overview,
        "poster_url" to poster(t.id), "genres" to t.genres, "imdb_rating" to t.rating, "runtime" to t.runtime,
        "trailer_url" to t.trailerUrl, "subtitles" to subtitles(t, t.id),
        "directors" to t.directors.map { id -> data.staff.first { it.id == id }.name },
        "cast" to t.cast.map { role ->
            mapOf(
                "id" to role.id, "name" to data.staff.first { it.id == role.id }.name, "character" to role.character,
                "photo_url" to poster("staff-${role.id}"),
            )
        },
        "is_favorited" to (t.id in stub.favorites),
        "seasons" to t.seasons.takeIf { t.type == "tv" }?.map { season ->
            mapOf(
                "season_number" to season.seasonNumber,
                "episodes" to season.episodes.map {
                    mapOf(
                        "media_id" to it.mediaId, "id" to it.mediaId, "episode_number" to it.episodeNumber,
                        "title" to it.title, "overview" to it.overview, "still_url" to poster(it.mediaId),
                    )
                },
            )
        },
    )

    private fun play(call: StubCall): MockResponse {
        val media = data.resolve(call.id, call.int("season"), call.int("episode"))
        val resume = stub.positions[media.id]
        return ok(
            "manifest_url" to "$url/hls/${media.id}/index.m3u8", "title" to media.displayTitle,
            "duration" to media.duration, "subtitles" to subtitles(media.owner, media.id), "total_segments" to segments,
            "resume_position" to resume?.let { mapOf("position_seconds" to it.position, "duration_seconds" to it.duration) },
        )
    }

    private fun putPosition(call: StubCall): MockResponse {
        val media = data.media[call.id] ?: throw NoSuchElementException("No media ${call.id}")
        val position = requireNotNull(call.bodyDouble("position_seconds")) { "position_seconds required" }
        val duration = call.bodyDouble("duration_seconds") ?: media.duration.toDouble()
        stub.positions[media.id] = StubBackend.Position(position, duration, stub.tick())
        return ok()
    }

    private fun genres(type: String) = data.titles.filter { it.type == type }.flatMap { it.genres }
        .groupingBy { it }.eachCount().toSortedMap()
        .map { (name, count) -> mapOf("id" to genreNames.indexOf(name) + 1, "name" to name, "count" to count) }

    private fun version(): MockResponse {
        val v = stub.version
        return ok(
            "version" to v.version, "version_code" to v.versionCode, "min_app_version" to v.minAppVersion,
            "min_version_code" to v.minVersionCode, "server_url" to url, "apk_url" to "$url/${v.apk}",
            "changelog" to v.changelog, "channel" to v.channel,
        )
    }

    /** Movies and shows only: an episode or unknown id is not found. */
    private fun favorite(id: Int, on: Boolean): MockResponse {
        data.title(id)
        if (on) stub.favorites += id else stub.favorites -= id
        return ok("favorited" to on)
    }

    private fun cast(call: StubCall): MockResponse {
        val media = data.resolve(requireNotNull(call.bodyInt("media_id")) { "media_id required" })
        val token = stub.newToken()
        val expires = Instant.now().plusSeconds(3600)
        stub.castTokens[token] = media.id to expires
        return json(
            200,
            mapOf(
                "cast_token" to token, "stream_url" to "/hls/${media.id}/index.m3u8?cast_token=$token",
                "expires_at" to expires.toString(), "media_title" to media.displayTitle,
            ),
        )
    }

    private fun notices(call: StubCall): MockResponse {
        val code = requireNotNull(call.int("version_code")) { "version_code required" }
        val states = if (call.query("history") == "1") setOf("active", "archived") else setOf("active")
        val list = stub.notices.filter { it.status in states && code in it.minVersionCode..it.maxVersionCode }
            .map { mapOf("id" to it.id, "status" to it.status, "level" to it.level, "title" to it.title, "message" to it.message) }
        return ok("notices" to list)
    }

    /** Movies for "movie", episodes for "tv". */
    private fun pool(filter: String?) = when (filter ?: "movie") {
        "movie" -> data.media.values.filter { it.episode == null }
        "tv" -> data.media.values.filter { it.episode != null }
        else -> throw IllegalArgumentException("Unknown filter $filter")
    }

    private fun screenerBatch(call: StubCall): MockResponse {
        val open = pool(call.query("filter")).filter { it.id !in stub.screened }
        val items = open.take(call.int("limit") ?: 10).map {
            mapOf("id" to it.id, "title" to it.displayTitle, "content_type" to it.contentType, "duration_s" to it.duration)
        }
        return ok("items" to items, "total_unscreened" to open.size)
    }

    private fun screenerStats(filter: String) = pool(filter).let { all ->
        mapOf("screened" to all.count { it.id in stub.screened }, "total" to all.size)
    }

    private fun screenerMark(call: StubCall): MockResponse {
        val id = requireNotNull(call.bodyInt("media_id")) { "media_id required" }
        if (id !in data.media) throw NoSuchElementException("No media $id")
        stub.screened += id
        return ok("media_id" to id)
    }

    private fun credits(id: Int): MockResponse {
        val person = data.staff.firstOrNull { it.id == id } ?: throw NoSuchElementException("No staff $id")
        val credits = data.titles.flatMap { t ->
            t.cast.filter { it.id == id }.map { t to it.character } + listOfNotNull((t to null).takeIf { id in t.directors })
        }.map { (t, character) ->
            mapOf(
                "media_id" to t.id, "title" to t.title, "content_type" to t.type, "year" to t.year,
                "character" to character, "poster_url" to poster(t.id),
            )
        }
        return ok("staff" to mapOf("id" to id, "name" to person.name, "photo_url" to poster("staff-$id")), "credits" to credits)
    }

    /** A level above 0 is set at once; level 0 (kid mode off) needs the account's current TOTP. */
    private fun setKidLevel(call: StubCall): MockResponse {
        val level = requireNotNull(call.bodyInt("level")) { "level required" }
        if (level <= 0 && !Totp.accepts(data.account.totpSecret, call.bodyString("totp_code"), Instant.now().epochSecond)) {
            return refuse("Invalid OTP")
        }
        stub.kidLevel = maxOf(level, 0)
        return ok("kid_mode_level" to stub.kidLevel)
    }

    private fun subscription(): MockResponse {
        val days = maxOf(stub.subscriptionDaysRemaining, 0)
        val plan = data.account.subscription
        return json(
            200,
            mapOf(
                "status" to if (days > 0) "active" else "expired", "plan_name" to plan.planName,
                "start_date" to plan.startDate, "end_date" to LocalDate.now().plusDays(days.toLong()).toString(),
                "days_remaining" to days, "auto_renew" to plan.autoRenew,
                "reseller_contact" to data.account.resellerContact,
            ),
        )
    }
}
