package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

/**
 * An admin notice; level "critical" ones overlay the app until dismissed.
 */
@Serializable
data class Notice(
    val id: Int,
    val status: String,
    val level: String = "info",
    val title: String = "",
    val message: String = "",
)
