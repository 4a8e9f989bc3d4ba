/*
 * Holds the top-level decoded reply: a required status, an optional StaffInfo, and credits that
 * become an empty list when the key is absent.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class StaffCreditsResponse(
    val status: String,
    val staff: StaffInfo? = null,
    val credits: List<StaffCredit> = emptyList()
)
