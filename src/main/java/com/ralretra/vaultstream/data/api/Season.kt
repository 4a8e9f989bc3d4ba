/*
 * Season read from the JSON field season_number, with episodes defaulting to empty.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Season(
    @SerialName("season_number") val seasonNumber: Int,
    val episodes: List<EpisodeItem> = emptyList()
)
