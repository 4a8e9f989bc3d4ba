/*
 * Immutable value holding a sort key, an order string and a display label.
 */
package com.ralretra.vaultstream.ui.screens

data class SortOption(
    val key: String,
    val order: String,
    val label: String
)
