/*
 * Maps the cast-token JSON reply onto properties by snake_case keys; a missing castToken,
 * streamUrl or expiresAt fails decoding, while mediaTitle falls back to null.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CastTokenResponse(
    @SerialName("cast_token") val castToken: String,
    @SerialName("stream_url") val streamUrl: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("media_title") val mediaTitle: String? = null,
)
