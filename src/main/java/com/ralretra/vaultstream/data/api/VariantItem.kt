package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

// ── Media models ────────────────────────────────────────────────────────────

@Serializable
data class VariantItem(
    val resolution: String? = null,
    val bandwidth: Int? = null,
    val codecs: String? = null,
)
