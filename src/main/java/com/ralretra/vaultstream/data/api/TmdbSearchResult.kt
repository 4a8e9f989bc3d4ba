/*
 * One search hit keyed by tmdb_id. Year, poster and overview may be missing and then decode to
 * their defaults.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TmdbSearchResult(
    @SerialName("tmdb_id") val tmdbId: Int,
    val title: String,
    val year: Int? = null,
    val type: String,
    @SerialName("poster_url") val posterUrl: String? = null,
    val overview: String = "",
)
