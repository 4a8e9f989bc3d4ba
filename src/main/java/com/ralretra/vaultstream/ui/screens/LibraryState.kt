/*
 * Immutable paged-list state: the defaults mean no items, page one, more pages assumed, nothing
 * loading and no error.
 */
package com.ralretra.vaultstream.ui.screens

import com.ralretra.vaultstream.data.api.MediaCard

data class LibraryState(
    val items: List<MediaCard> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
)
