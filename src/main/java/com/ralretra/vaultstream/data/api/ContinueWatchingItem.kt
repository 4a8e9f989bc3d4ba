package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A started title; episodes carry their season and episode numbers and the show's id and poster.
 * progress is the watched share, 0 to 1.
 */
@Serializable
data class ContinueWatchingItem(
    @SerialName("media_id") val mediaId: Int,
    @SerialName("content_type") val contentType: String,
    val title: String,
    @SerialName("season_number") val seasonNumber: Int? = null,
    @SerialName("episode_number") val episodeNumber: Int? = null,
    @SerialName("show_media_id") val showMediaId: Int? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    @SerialName("show_poster_url") val showPosterUrl: String? = null,
    val progress: Float? = null,
)
