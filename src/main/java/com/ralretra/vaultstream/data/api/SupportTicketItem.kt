/*
 * Holds one support ticket decoded by kotlinx.serialization, mapping the snake_case JSON keys onto
 * camelCase properties.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without id, category, subject or status, since they have no defaults; a missing
 * optional key becomes null, or false for isExpired.
 */
@Serializable
data class SupportTicketItem(
    val id: Int,
    val category: String,
    val subject: String,
    val status: String,
    val response: String? = null,
    @SerialName("response_at") val responseAt: String? = null,
    @SerialName("media_id") val mediaId: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("is_expired") val isExpired: Boolean = false,
    @SerialName("asset_url") val assetUrl: String? = null
)
