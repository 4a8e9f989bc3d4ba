/*
 * Serializable mark-read request: an all flag, defaulting to false, plus optional ticket ids,
 * serialized as ticket_ids.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarkReadRequest(
    val all: Boolean = false,
    @SerialName("ticket_ids") val ticketIds: List<Int>? = null,
)
