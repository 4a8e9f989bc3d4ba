/*
 * Reply holding the notice list; a reply with no notices decodes to an empty list.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class NoticesResponse(
    val status: String,
    val notices: List<Notice> = emptyList(),
)
