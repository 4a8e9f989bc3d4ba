/*
 * Serializable mark-read response carrying only a status string.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MarkReadResponse(
    val status: String,
)
