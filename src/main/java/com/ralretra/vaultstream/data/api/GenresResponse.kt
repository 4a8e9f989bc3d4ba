/*
 * Decodes the genre listing, keeping movie and TV genres apart.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class GenresResponse(
    val status: String,
    val movies: List<GenreItem> = emptyList(),
    val tv: List<GenreItem> = emptyList(),
)
