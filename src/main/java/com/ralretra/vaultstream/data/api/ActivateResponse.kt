package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

/**
 * Reply to activate: a token on success, the server's message on refusal.
 */
@Serializable
data class ActivateResponse(
    val status: String,
    val token: String? = null,
    val message: String? = null,
)
