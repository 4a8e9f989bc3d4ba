package com.ralretra.vaultstream.data.api

import retrofit2.http.POST
import retrofit2.http.Query

interface FavoritesApi {
    /** Flips the title's place among the favourites; the reply says which way it went. */
    @POST("api/v1/favorites/toggle")
    suspend fun toggleFavorite(
        @Query("id") id: Int,
        @Query("type") type: String,
        @Query("time") time: Long,
    ): FavoriteToggleResponse
}
