// Test-only replacement of the app's server: the data files of stubs/data/, read once per StubBackend.
package com.ralretra.vaultstream.stub

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.File

/**
 * The catalogue, staff, account, TMDB-like titles, seed tickets, notices and version of stubs/data/.
 * Movies and episodes are "media": the things that play and hold a position.
 */
class StubData(private val dir: File) {
    @Serializable
    data class Title(
        val id: Int,
        val type: String,
        val title: String,
        val year: Int,
        val genres: List<String>,
        val rating: Double,
        val maturity: Int,
        val added: String,
        val overview: String,
        val runtime: Int? = null,
        val directors: List<Int> = emptyList(),
        val cast: List<Role> = emptyList(),
        @SerialName("trailer_url") val trailerUrl: String? = null,
        val subtitles: List<String> = emptyList(),
        @SerialName("tmdb_id") val tmdbId: Int,
        val seasons: List<SeasonData> = emptyList(),
    ) {
        /** Title without a leading "The ", used for letters and title sorting. */
        val sortTitle: String get() = title.removePrefix("The ")
        val letter: String get() = sortTitle.first().let { if (it.isDigit()) "#" else it.uppercase() }
    }

    @Serializable
    data class Role(val id: Int, val character: String? = null)

    @Serializable
    data class SeasonData(@SerialName("season_number") val seasonNumber: Int, val episodes: List<Episode>)

    @Serializable
    data class Episode(
        @SerialName("media_id") val mediaId: Int,
        @SerialName("episode_number") val episodeNumber: Int,
        val title: String,
        val duration: Int,
        val overview: String = "",
    )

    @Serializable
    data class Staff(val id: Int, val name: String)

    @Serializable
    data class Subscription(
        @SerialName("days_remaining") val daysRemaining: Int,
        @SerialName("plan_name") val planName: String,
        @SerialName("start_date") val startDate: String,
        @SerialName("auto_renew") val autoRenew: Boolean,
    )

    @Serializable
    data class Account(
        @SerialName("activation_code") val activationCode: String,
        @SerialName("account_name") val accountName: String,
        @SerialName("totp_secret") val totpSecret: String,
        @SerialName("kid_level") val kidLevel: Int,
        val subscription: Subscription,
        @SerialName("reseller_contact") val resellerContact: String,
    )

    @Serializable
    data class TmdbTitle(
        @SerialName("tmdb_id") val tmdbId: Int,
        val title: String,
        val year: Int,
        val type: String,
        val overview: String,
    )

    @Serializable
    data class Ticket(
        val id: Int,
        val category: String,
        val subject: String,
        val status: String,
        val response: String? = null,
        @SerialName("response_at") val responseAt: String? = null,
        @SerialName("media_id") val mediaId: Int? = null,
        @SerialName("tmdb_id") val tmdbId: Int? = null,
        @SerialName("created_at") val createdAt: String,
        var read: Boolean = false,
    )

    @Serializable
    data class NoticeData(
        val id: Int,
        val status: String,
        val level: String,
        val title: String,
        val message: String,
        @SerialName("min_version_code") val minVersionCode: Int = 0,
        @SerialName("max_version_code") val maxVersionCode: Int = Int.MAX_VALUE,
    )

    @Serializable
    data class Version(
        val version: String,
        @SerialName("version_code") val versionCode: Int,
        @SerialName("min_app_version") val minAppVersion: String,
        @SerialName("min_version_code") val minVersionCode: Int,
        val changelog: String,
        val channel: String,
        val apk: String,
    )

    /** A movie, or an episode with its show and season. */
    data class Media(val id: Int, val owner: Title, val season: Int? = null, val episode: Episode? = null) {
        val duration: Int get() = episode?.duration ?: ((owner.runtime ?: 0) * 60)
        val contentType: String get() = if (episode == null) "movie" else "tv_episode"
        val displayTitle: String
            get() = episode?.let { "${owner.title} S${season}E${it.episodeNumber} - ${it.title}" } ?: owner.title
    }

    private val json = Json { ignoreUnknownKeys = true }
    private fun text(name: String) = File(dir, name).readText()

    val titles: List<Title> = json.decodeFromString(text("catalog.json"))
    val staff: List<Staff> = json.decodeFromString(text("staff.json"))
    val account: Account = json.decodeFromString(text("account.json"))
    val tmdb: List<TmdbTitle> = json.decodeFromString(text("tmdb.json"))
    val tickets: List<Ticket> = json.decodeFromString(text("support.json"))
    val notices: List<NoticeData> = json.decodeFromString(text("notices.json"))
    val version: Version = json.decodeFromString(text("version.json"))

    /** Every movie and episode by its media id, in catalogue order. */
    val media: Map<Int, Media> = titles.flatMap { title ->
        if (title.type == "movie") listOf(Media(title.id, title))
        else title.seasons.flatMap { s -> s.episodes.map { Media(it.mediaId, title, s.seasonNumber, it) } }
    }.associateBy { it.id }

    fun title(id: Int, type: String? = null): Title =
        titles.firstOrNull { it.id == id && (type == null || it.type == type) } ?: throw NoSuchElementException("No title $id")

    /** A movie or episode id as is; a show id as the episode named by season and episode, else its first. */
    fun resolve(id: Int, season: Int? = null, episode: Int? = null): Media {
        media[id]?.let { return it }
        val show = title(id, "tv")
        return media.values.firstOrNull {
            it.owner == show && (season == null || episode == null || (it.season == season && it.episode?.episodeNumber == episode))
        } ?: throw NoSuchElementException("No episode S${season}E$episode of $id")
    }
}
