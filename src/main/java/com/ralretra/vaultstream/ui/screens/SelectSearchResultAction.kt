/*
 * Wraps a click target as a no-argument callback that passes the stored search result to onSelect.
 */
package com.ralretra.vaultstream.ui.screens

import com.ralretra.vaultstream.data.api.TmdbSearchResult

internal class SelectSearchResultAction(
    val onSelect: (TmdbSearchResult) -> Unit,
    val item: TmdbSearchResult,
) : Function0<Unit> {
    override fun invoke() = select()

    fun select() {
        onSelect(item)
    }
}
