/*
 * Fetches a movie's detail and fills shared screen state, ending loading on success and on
 * failure.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.MediaDetail

internal class MovieDetailLoadAction(
    private val app: VaultStreamApplication,
    private val movieId: Int,
    private val movie: MutableState<MediaDetail?>,
    private val isFavorited: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {
    suspend operator fun invoke() {
        try {
            val response = app.apiClient.api.getMovieDetail(movieId)
            val detail = response.item
            movie.value = detail
            // A response with no item leaves the movie null and the favorite flag false.
            isFavorited.value = detail?.isFavorited ?: false
            isLoading.value = false
        } catch (e: Exception) {
            // The message may be null, leaving error null even after a failure.
            error.value = e.message
            isLoading.value = false
        }
    }
}
