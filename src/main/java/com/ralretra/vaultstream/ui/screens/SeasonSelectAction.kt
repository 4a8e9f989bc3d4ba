/*
 * Binds a media id and season number into a no-argument callback that passes both to
 * onSeasonSelect.
 */
package com.ralretra.vaultstream.ui.screens

internal class SeasonSelectAction(
    private val onSeasonSelect: (Int, Int) -> Unit,
    private val mediaId: Int,
    private val sn: Int,
) : () -> Unit {
    override fun invoke() {
        onSeasonSelect(mediaId, sn)
    }
}
