/*
 * Decodes a status and an item list, where a missing items key decodes as empty.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ContinueWatchingResponse(
    val status: String,
    val items: List<ContinueWatchingItem> = emptyList()
)
