/*
 * Serializable titled row of HomeCard items, empty when items is absent.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class HomeRow(
    val id: String,
    val title: String,
    val items: List<HomeCard> = emptyList(),
)
