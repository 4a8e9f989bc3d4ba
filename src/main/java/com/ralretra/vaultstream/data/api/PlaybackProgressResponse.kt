/*
 * Decodes a playback reply: a status plus positions keyed by string, defaulting to empty.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackProgressResponse(
    val status: String,
    val positions: Map<String, Double> = emptyMap(),
)
