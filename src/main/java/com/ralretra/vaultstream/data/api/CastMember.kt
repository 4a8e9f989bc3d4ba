/*
 * Cast entry read from JSON, where id and name are required and character and photo_url default to
 * null when missing.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CastMember(
    val id: Int,
    val name: String,
    val character: String? = null,
    @SerialName("photo_url") val photoUrl: String? = null,
)
