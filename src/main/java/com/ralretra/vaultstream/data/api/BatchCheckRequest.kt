/*
 * Wraps BatchCheckItem entries into one serializable request body as "items".
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class BatchCheckRequest(
    val items: List<BatchCheckItem>,
)
