/*
 * Toggles a movie's favorite status through the API and writes the new value into Compose state
 * only once the request returns. The busy flag it receives is cleared here but never raised.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState
import com.ralretra.vaultstream.VaultStreamApplication

internal class FavoriteToggleInRowAction(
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
            // Executed whether or not the request threw, so the busy flag is always reset.
            isFavoriting.value = false
        }
    }
}
