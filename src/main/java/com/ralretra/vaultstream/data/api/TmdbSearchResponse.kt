/*
 * Serializable response holding a status and search results; missing results decode as empty.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TmdbSearchResponse(
    val status: String,
    val results: List<TmdbSearchResult> = emptyList()
)
