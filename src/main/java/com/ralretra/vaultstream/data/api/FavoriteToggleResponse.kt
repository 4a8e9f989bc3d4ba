/*
 * Decodes the reply to a favorite toggle: its status and favorited flag.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteToggleResponse(
    val status: String,
    val favorited: Boolean,
)
