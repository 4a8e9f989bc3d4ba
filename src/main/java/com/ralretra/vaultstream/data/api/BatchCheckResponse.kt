/*
 * Holds a status plus CheckLibraryResponse results keyed by string, empty when "results" is
 * absent.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class BatchCheckResponse(
    val status: String,
    val results: Map<String, CheckLibraryResponse> = emptyMap(),
)
