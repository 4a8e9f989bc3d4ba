package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A card of a home row; mediaId is the title it opens, when it differs from the card's id.
 */
@Serializable
data class HomeCard(
    val id: Int,
    @SerialName("media_id") val mediaId: Int? = null,
    val title: String,
    @SerialName("content_type") val contentType: String = "movie",
    val year: Int? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    @SerialName("backdrop_url") val backdropUrl: String? = null,
    val overview: String = "",
    val genres: List<String> = emptyList(),
)
