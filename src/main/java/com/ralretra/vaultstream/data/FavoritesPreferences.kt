package com.ralretra.vaultstream.data

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The favourites list that the app last loaded, as the JSON of a MediaSummary list.
 */
class FavoritesPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("vaultstream", Context.MODE_PRIVATE)
    private val content = MutableStateFlow(prefs.getString("favorites_content", "[]") ?: "[]")

    fun getAllContent(): Flow<String> = content

    fun saveAllContent(json: String) {
        prefs.edit().putString("favorites_content", json).apply()
        content.value = json
    }
}
