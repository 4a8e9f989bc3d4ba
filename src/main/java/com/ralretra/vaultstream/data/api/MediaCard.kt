/*
 * Holds one media item decoded from JSON, renaming the snake_case keys to Kotlin property names.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys fall back to the defaults below, so id, title and content_type are the only fields
 * the JSON must contain.
 */
@Serializable
data class MediaCard(
    val id: Int,
    val title: String,
    val year: Int? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    @SerialName("content_type") val contentType: String,
    val rating: Double? = null,
    val genres: List<String> = emptyList(),
    @SerialName("is_favorited") val isFavorited: Boolean = false,
    @SerialName("has_hls") val hasHls: Boolean = false,
    val encrypted: Boolean = false,
)
