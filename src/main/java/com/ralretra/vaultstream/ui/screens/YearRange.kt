/*
 * Pairs a display label with optional minimum and maximum years, either of which may be null.
 */
package com.ralretra.vaultstream.ui.screens

data class YearRange(
    val label: String,
    val yearMin: Int?,
    val yearMax: Int?,
)
