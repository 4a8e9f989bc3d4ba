/*
 * Serializable batch reply needing only status; absent items become an empty list and
 * total_unscreened zero.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScreenerBatchResponse(
    val status: String,
    val items: List<ScreenerBatchItem> = emptyList(),
    @SerialName("total_unscreened") val totalUnscreened: Int = 0,
)
