/*
 * Asks the server whether one search result already exists in the library for the current request
 * type, and stores the reply in shared Compose state for the caller's view.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.CheckLibraryResponse
import com.ralretra.vaultstream.data.api.TmdbSearchResult

internal suspend fun checkLibraryForItem(
    app: VaultStreamApplication,
    item: TmdbSearchResult,
    requestType: MutableState<String>,
    confirmLibStatus: MutableState<CheckLibraryResponse?>,
    checkingLib: MutableState<Boolean>,
) {
    try {
        val resp = app.apiClient.api.checkLibrary(item.tmdbId, requestType.value)
        confirmLibStatus.value = resp
    } catch (e: Exception) {
        // A failed check leaves the previous status unchanged
    }
    // This line also runs after a caught failure, so the loading state still ends.
    checkingLib.value = false
}
