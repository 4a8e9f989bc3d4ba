/*
 * Serializable result with a required status; kid_mode_level and message decode as null when
 * absent.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KidLevelResponse(
    val status: String,
    @SerialName("kid_mode_level") val kidModeLevel: Int? = null,
    val message: String? = null,
)
