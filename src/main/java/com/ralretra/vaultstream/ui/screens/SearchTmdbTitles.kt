/*
 * Searches titles using the trimmed query and the current type, then publishes the results. It
 * then makes one batch call to fill in library status for those results. Errors go to searchError,
 * and the finally block clears the searching flag.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.BatchCheckItem
import com.ralretra.vaultstream.data.api.BatchCheckRequest
import com.ralretra.vaultstream.data.api.CheckLibraryResponse
import com.ralretra.vaultstream.data.api.TmdbSearchResult

internal suspend fun searchTmdbTitles(
    app: VaultStreamApplication,
    searchQuery: MutableState<String>,
    requestType: MutableState<String>,
    searchResults: MutableState<List<TmdbSearchResult>>,
    libStatus: MutableState<Map<String, CheckLibraryResponse>>,
    searchError: MutableState<String>,
    searching: MutableState<Boolean>,
) {
    try {
        // Because the query is trimmed, leading and trailing spaces never reach the server.
        val q = searchQuery.value.trim()
        val type = requestType.value
        val resp = app.apiClient.api.searchTmdb(q, type)
        // A status other than "ok" is shown as no results, and the previous searchResults stay in
        // place.
        if (resp.status == "ok") {
            searchResults.value = resp.results
            
            // Batch check library status for all results
            if (resp.results.isNotEmpty()) {
                try {
                    val items = resp.results.map { BatchCheckItem(it.tmdbId, it.type) }
                    val batchResp = app.apiClient.api.checkLibraryBatch(
                        BatchCheckRequest(items),
                    )
                    // libStatus is replaced as a whole only on an ok reply, so a failed batch
                    // check keeps the old entries.
                    if (batchResp.status == "ok") {
                        libStatus.value = batchResp.results
                    }
                } catch (e: Exception) {
                    // Library status is optional; failures are ignored
                }
            }
        } else {
            searchError.value = "No results found"
        }
    } catch (e: Exception) {
        searchError.value = "Search failed: ${e.message}"
    } finally {
        searching.value = false
    }
}
