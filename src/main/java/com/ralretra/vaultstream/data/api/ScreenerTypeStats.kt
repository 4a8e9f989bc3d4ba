/*
 * Serializable screened and total counts, each defaulting to zero when absent.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ScreenerTypeStats(val screened: Int = 0, val total: Int = 0)
