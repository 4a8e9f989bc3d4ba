/*
 * Holds a decoded reply to a submitted request; only status is required, and a missing ticket_id
 * decodes as 0.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubmitRequestResponse(
    val status: String,
    @SerialName("ticket_id") val ticketId: Int = 0,
    val message: String? = null
)
