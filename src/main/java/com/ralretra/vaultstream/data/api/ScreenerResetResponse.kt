/*
 * Reset reply carrying a status and a cleared count, which becomes zero when the field is missing.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ScreenerResetResponse(
    val status: String,
    val cleared: Int = 0
)
