/*
 * Refetches a movie's detail and overwrites the shown movie and favorite flag with the fresh copy.
 * Unlike the initial load, it never touches loading or error state.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.MediaDetail

internal class MovieDetailObserveAction(
    private val app: VaultStreamApplication,
    private val movieId: Int,
    private val movie: MutableState<MediaDetail?>,
    private val isFavorited: MutableState<Boolean>,
) {
    @Suppress("TooGenericExceptionSwallowed", "SwallowedException", "RedundantSuppression")
    suspend operator fun invoke() {
        try {
            val response = app.apiClient.api.getMovieDetail(movieId)
            // An empty response returns early, so the last known detail stays on screen.
            val fresh = response.item ?: return
            movie.value = fresh
            isFavorited.value = fresh.isFavorited
        } catch (_: Exception) {
            // Failures are ignored; the current state stays as it is
        }
    }
}
