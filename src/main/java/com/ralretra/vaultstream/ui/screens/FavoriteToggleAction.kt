/*
 * Flips a movie's favorite status on the server, then mirrors the new value into shared Compose
 * state. The busy flag passed in is only cleared here and never set to true by this class.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState
import com.ralretra.vaultstream.VaultStreamApplication

internal class FavoriteToggleAction(
    private val app: VaultStreamApplication,
    private val movieId: Int,
    private val isFavorited: MutableState<Boolean>,
    private val isFavoriting: MutableState<Boolean>,
) {
    @Suppress("TooGenericExceptionSwallowed", "SwallowedException", "RedundantSuppression")
    suspend operator fun invoke() {
        try {
            if (isFavorited.value) {
                app.apiClient.api.removeFavorite(movieId)
                isFavorited.value = false
            } else {
                app.apiClient.api.addFavorite(movieId)
                isFavorited.value = true
            }
        } catch (_: Exception) {
            // On failure the favorite state stays unchanged
        } finally {
            // Runs on success and failure alike, so the busy flag is always released.
            isFavoriting.value = false
        }
    }
}
