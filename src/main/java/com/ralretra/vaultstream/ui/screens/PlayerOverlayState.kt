/*
 * Immutable value pairing a show media id with an episode media id, plus nullable season and
 * episode numbers.
 */
package com.ralretra.vaultstream.ui.screens

data class PlayerOverlayState(
    val showMediaId: Int,
    val season: Int?,
    val episode: Int?,
    val episodeMediaId: Int
)
