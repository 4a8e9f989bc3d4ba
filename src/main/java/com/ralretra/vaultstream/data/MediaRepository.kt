/*
 * Runs the detail screen's load, observe and favourite-toggle actions as suspend calls that return
 * Result. Each call makes fresh state holders, passes them to the action, then reads what the
 * action left there to decide between success and failure. No state is shared between calls.
 */
package com.ralretra.vaultstream.data

import androidx.compose.runtime.mutableStateOf
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.MediaDetail
import com.ralretra.vaultstream.ui.screens.FavoriteToggleAction
import com.ralretra.vaultstream.ui.screens.MovieDetailLoadAction
import com.ralretra.vaultstream.ui.screens.MovieDetailObserveAction

/**
 * Movie detail and favourites as results, run through the detail screen's own actions.
 */
class MediaRepository(private val app: VaultStreamApplication) {
    suspend fun getMovieDetail(id: Int): Result<MediaDetail> {
        val movie = mutableStateOf<MediaDetail?>(null)
        val error = mutableStateOf<String?>(null)
        MovieDetailLoadAction(app, id, movie, mutableStateOf(false), mutableStateOf(true), error)()
        // A filled movie is success; otherwise the result is a failure carrying the action's
        // error, or "Movie not found" if it set none.
        return movie.value?.let { Result.success(it) }
            ?: Result.failure(Exception(error.value ?: "Movie not found"))
    }

    suspend fun checkFavorite(id: Int): Result<Boolean> {
        val movie = mutableStateOf<MediaDetail?>(null)
        val isFavorited = mutableStateOf(false)
        MovieDetailObserveAction(app, id, movie, isFavorited)()
        // The flag counts only if movie was filled too, because an untouched flag would still read
        // its initial false.
        return if (movie.value != null) Result.success(isFavorited.value)
        else Result.failure(Exception("Favorite state unavailable"))
    }

    suspend fun addFavorite(id: Int): Result<Unit> = toggleFavorite(id, false)

    suspend fun removeFavorite(id: Int): Result<Unit> = toggleFavorite(id, true)

    private suspend fun toggleFavorite(id: Int, wasFavorited: Boolean): Result<Unit> {
        val isFavorited = mutableStateOf(wasFavorited)
        FavoriteToggleAction(app, id, isFavorited, mutableStateOf(true))()
        // Success means the flag moved: addFavorite starts it at false and succeeds only if the
        // action left it true.
        return if (isFavorited.value != wasFavorited) Result.success(Unit)
        else Result.failure(Exception("Favorite change failed"))
    }
}
