package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

/**
 * What the app stores of a favourite: its id and type.
 */
@Serializable
data class MediaSummary(
    val id: Int,
    val mediaType: VaultStreamItemType,
)
