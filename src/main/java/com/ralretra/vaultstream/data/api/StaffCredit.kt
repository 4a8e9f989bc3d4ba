/*
 * Holds one credit entry decoded from JSON by kotlinx.serialization, with SerialName mapping the
 * snake_case keys onto camelCase properties.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if media_id, title or content_type is missing, while any other absent key becomes
 * null.
 */
@Serializable
data class StaffCredit(
    @SerialName("media_id")
    val mediaId: Int,
    val title: String,
    @SerialName("content_type")
    val contentType: String,
    val year: Int? = null,
    @SerialName("staff_type_id")
    val staffTypeId: Int? = null,
    val character: String? = null,
    @SerialName("poster_url")
    val posterUrl: String? = null
)
