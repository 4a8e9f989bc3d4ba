/*
 * Serializable response holding a status and support tickets; missing tickets decode as empty.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TicketsResponse(
    val status: String,
    val tickets: List<SupportTicketItem> = emptyList()
)
