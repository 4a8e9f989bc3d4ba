package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Detail of a movie or a show; seasons is null for movies.
 */
@Serializable
data class MediaDetail(
    val id: Int,
    val title: String,
    @SerialName("content_type") val contentType: String = "movie",
    val year: Int? = null,
    val overview: String = "",
    @SerialName("poster_url") val posterUrl: String? = null,
    @SerialName("backdrop_url") val backdropUrl: String? = null,
    val genres: List<String> = emptyList(),
    @SerialName("imdb_rating") val imdbRating: Double? = null,
    val runtime: Int? = null,
    @SerialName("trailer_url") val trailerUrl: String? = null,
    val subtitles: List<Subtitle> = emptyList(),
    val directors: List<String> = emptyList(),
    val cast: List<CastMember> = emptyList(),
    @SerialName("is_favorited") val isFavorited: Boolean = false,
    val seasons: List<Season>? = null,
)
