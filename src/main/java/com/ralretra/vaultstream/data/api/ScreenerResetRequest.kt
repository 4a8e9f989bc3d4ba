/*
 * Serializable request body whose only field is a required filter string.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ScreenerResetRequest(
    val filter: String,
)
