/*
 * Decodes a library-lookup JSON reply; since every field has a default, an empty object decodes as
 * not in library and without HLS, with all other fields null.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckLibraryResponse(
    @SerialName("in_library") val inLibrary: Boolean = false,
    @SerialName("media_id") val mediaId: Int? = null,
    val title: String? = null,
    @SerialName("has_hls") val hasHls: Boolean = false,
    @SerialName("hls_location") val hlsLocation: String? = null,
)
