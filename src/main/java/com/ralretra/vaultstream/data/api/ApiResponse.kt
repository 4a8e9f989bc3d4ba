/*
 * Generic serializable envelope pairing a status string with an optional single item or list of
 * items.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse<T>(
    val status: String,
    val item: T? = null,
    val items: List<T> = emptyList(),
)
