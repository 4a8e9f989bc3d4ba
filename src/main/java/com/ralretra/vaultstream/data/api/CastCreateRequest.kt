/*
 * JSON request body holding one media identifier, serialized under the key media_id.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CastCreateRequest(
    @SerialName("media_id") val mediaId: Int,
)
