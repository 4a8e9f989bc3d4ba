/*
 * Decodes one episode record, mapping its snake_case JSON keys onto properties through SerialName.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EpisodeItem(
    @SerialName("media_id") val mediaId: Int? = null,
    val id: Int,
    @SerialName("episode_number") val episodeNumber: Int?,
    val title: String,
    val overview: String? = null,
    @SerialName("still_url") val stillUrl: String? = null,
    @SerialName("air_date") val airDate: String? = null,
    @SerialName("vote_average") val voteAverage: Double? = null,
)
