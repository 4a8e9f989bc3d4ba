/*
 * Serializable staff record: JSON key photo_url maps to photoUrl, and a missing name or photo
 * becomes empty or null.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StaffInfo(
    val id: Int,
    val name: String = "",
    @SerialName("photo_url")
    val photoUrl: String? = null
)
