/*
 * Holds a playback response decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * Kotlin properties.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only status and manifest_url must be present; any absent field takes its default, so
 * segmentsAligned reads true and totalSegments zero unless the JSON sends them.
 */
@Serializable
data class PlaybackInfo(
    val status: String,
    @SerialName("manifest_url") val manifestUrl: String,
    @SerialName("subtitle_url") val subtitleUrl: String? = null,
    val subtitles: List<Subtitle> = emptyList(),
    val encrypted: Boolean = false,
    val title: String = "",
    val duration: Int? = null,
    val variants: List<VariantItem> = emptyList(),
    @SerialName("total_segments") val totalSegments: Int = 0,
    @SerialName("resume_position") val resumePosition: ResumePosition? = null,
    @SerialName("segments_aligned") val segmentsAligned: Boolean = true
)
