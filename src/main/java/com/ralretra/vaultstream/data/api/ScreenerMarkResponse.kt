/*
 * Serializable reply holding a status string and a media id; if media_id is absent from the JSON,
 * mediaId decodes as 0.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScreenerMarkResponse(
    val status: String,
    @SerialName("media_id") val mediaId: Int = 0,
)
