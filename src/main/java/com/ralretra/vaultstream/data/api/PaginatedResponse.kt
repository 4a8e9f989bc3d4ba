package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One page of a list; a page shorter than per_page is the last one.
 */
@Serializable
data class PaginatedResponse<T>(
    val status: String,
    val items: List<T> = emptyList(),
    val page: Int = 1,
    @SerialName("per_page") val perPage: Int = 50,
    val total: Int = 0,
)
