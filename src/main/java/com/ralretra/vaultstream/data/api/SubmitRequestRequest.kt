/*
 * Serializable payload with a title, type and optional year and note, where tmdbId uses the JSON
 * key tmdb_id; year defaults to null and note to empty.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubmitRequestRequest(
    @SerialName("tmdb_id")
    val tmdbId: Int,
    val title: String,
    val year: Int? = null,
    val type: String,
    val note: String = ""
)
