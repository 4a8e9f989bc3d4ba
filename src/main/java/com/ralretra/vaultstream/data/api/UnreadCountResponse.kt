/*
 * Unread count reply; missing fields decode as status "ok" and count 0.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UnreadCountResponse(
    val status: String = "ok",
    val count: Int = 0,
)
