/*
 * Search result: a required status, plus movie and TV cards that default to empty.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponse(
    val status: String,
    val movies: List<MediaCard> = emptyList(),
    val tv: List<MediaCard> = emptyList()
)
