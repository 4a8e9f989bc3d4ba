/*
 * Decodes one genre entry with its id, name and count.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class GenreItem(
    val id: Int,
    val name: String,
    val count: Int,
)
