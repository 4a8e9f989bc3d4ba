/*
 * Stats reply with a status and separate ScreenerTypeStats for movies and TV episodes; each falls
 * back to a default-constructed instance when absent.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScreenerStatsResponse(
    val status: String,
    val movies: ScreenerTypeStats = ScreenerTypeStats(),
    @SerialName("tv_episodes")
    val tvEpisodes: ScreenerTypeStats = ScreenerTypeStats()
)
