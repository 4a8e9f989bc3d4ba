/*
 * Decoded reply that requires status; an absent rows key decodes as an empty list.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class HomeResponse(
    val status: String,
    val rows: List<HomeRow> = emptyList(),
)
