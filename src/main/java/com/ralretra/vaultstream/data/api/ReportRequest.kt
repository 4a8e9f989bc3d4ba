/*
 * Request body that files a report on one media item under a category.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only mediaId is renamed, to the snake_case key media_id.
 */
@Serializable
data class ReportRequest(
    @SerialName("media_id") val mediaId: Int,
    val category: String,
    val description: String = "",
)
