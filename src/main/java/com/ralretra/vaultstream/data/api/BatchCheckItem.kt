/*
 * Serializable entry naming one title by its JSON "tmdb_id" and a type string.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BatchCheckItem(
    @SerialName("tmdb_id") val tmdbId: Int,
    val type: String,
)
