/*
 * Decoded JSON reply in which only ok is required; an absent server_time or server decodes as an
 * empty string.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HealthResponse(
    val ok: Boolean,
    @SerialName("server_time") val serverTime: String = "",
    val server: String = "",
)
