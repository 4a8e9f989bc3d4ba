/*
 * Serializable pair of an integer level and a code, written under key totp_code.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KidLevelRequest(
    val level: Int,
    @SerialName("totp_code") val totpCode: String,
)
