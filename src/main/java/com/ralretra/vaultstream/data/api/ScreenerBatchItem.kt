/*
 * Serializable record of one batch item; a missing content_type becomes empty and a missing
 * duration_s becomes null.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScreenerBatchItem(
    val id: Int,
    val title: String,
    @SerialName("content_type") val contentType: String = "",
    @SerialName("duration_s") val durationS: Int? = null,
)
