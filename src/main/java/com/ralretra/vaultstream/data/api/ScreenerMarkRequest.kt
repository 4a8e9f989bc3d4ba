/*
 * Serializable request body whose only field is a media id, encoded under the JSON key media_id.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScreenerMarkRequest(
    @SerialName("media_id") val mediaId: Int,
)
