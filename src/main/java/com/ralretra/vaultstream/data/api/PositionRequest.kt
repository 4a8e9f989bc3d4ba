/*
 * Request body that reports a playback position in seconds, with an optional duration.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are serialized under snake_case keys through SerialName.
 */
@Serializable
data class PositionRequest(
    @SerialName("position_seconds") val positionSeconds: Double,
    @SerialName("duration_seconds") val durationSeconds: Double? = null,
)
