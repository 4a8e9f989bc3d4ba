/*
 * Connects one home row to HomeContentRow by building the callbacks it needs from shared screen
 * state. The rowCenters map holds each row's carousel center index by row id. Center changes write
 * to that map, and only in the focused row do they also update heroCard and the focused card. On
 * TV a card tap opens the card at once; elsewhere the first tap previews it and a second tap on
 * the same card opens it. The previous and next callbacks move focusedRowId to the neighbouring
 * visible row and scroll the list.
 */
package com.ralretra.vaultstream.ui.screens

import android.util.Log
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ralretra.vaultstream.data.api.HomeCard
import com.ralretra.vaultstream.data.api.HomeRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun HomeContentRowItem(
    itemScope: LazyItemScope,
    row: HomeRow,
    rowCenters: SnapshotStateMap<String, Int>,
    focusedRowId: MutableState<String>,
    setFocusedCard: (HomeCard) -> Unit,
    isTv: Boolean,
    onClick: (HomeCard) -> Unit,
    visibleRows: List<HomeRow>,
    scope: CoroutineScope,
    listState: LazyListState,
    focusRestoreTrigger: Int,
    previewCardId: MutableState<Int?>,
    heroCard: MutableState<HomeCard?>
) {
    // The center is computed only the first time a row id is seen, then reused. Example: 12 items
    // gives 12 + 6 = 18, which the modulo below maps back to card 6; 6 items gives 3.
    val initialCenter = rowCenters.getOrPut(row.id) {
        if (row.items.size >= 10) {
            row.items.size + (row.items.size / 2)
        } else {
            row.items.size / 2
        }
    }
    val isFocused = focusedRowId.value == row.id
    val currentPreviewId = previewCardId.value
    // The callbacks are remembered against their keys, so HomeContentRow gets the same lambda
    // instances across recompositions until a key changes.
    val onFocusRow = remember(focusedRowId, row) { { focusedRowId.value = row.id } }
    val onCenterChange = remember(row, focusedRowId, setFocusedCard) {
        { newCenter: Int ->
            val oldCenter = rowCenters[row.id]
            Log.d("HomeContentRow", "onCenterChange row=${row.id} oldIdx=$oldCenter newIdx=$newCenter")
            rowCenters[row.id] = newCenter
            // Only broadcast center-card focus changes from the currently focused row.
            val shouldBroadcastHero = row.id == focusedRowId.value
            if (shouldBroadcastHero) {
                val centerCard = row.items.getOrNull(newCenter)
                Log.d("HomeContentRow", "hero update card=${centerCard?.title}")
                // Modulo-wrap so indices past items.size (duplicated carousel copies)
                // resolve to their source card.
                val safeCard = row.items.getOrNull(newCenter % row.items.size)
                if (safeCard != null) {
                    heroCard.value = safeCard
                    setFocusedCard(safeCard)
                }
            }
        }
    }
    val onCardClick = remember(isTv, onClick, setFocusedCard) {
        { card: HomeCard ->
            if (isTv) {
                onClick(card)
            } else {
                // The preview key is the card's mediaId, or its id when mediaId is null. A second
                // tap with the same key opens the card and clears the preview.
                val cardKey = card.mediaId ?: card.id
                if (previewCardId.value == null || previewCardId.value != cardKey) {
                    previewCardId.value = cardKey
                    // First tap previews the card: set the hero, then apply the normal focus path.
                    heroCard.value = card
                    setFocusedCard(card)
                } else {
                    onClick(card)
                    previewCardId.value = null
                }
            }
        }
    }
    val onFocusPrev = remember(visibleRows, row, focusedRowId, scope, listState) {
        {
            val currentIndex = visibleRows.indexOfFirst { it.id == row.id }
            if (currentIndex > 0) {
                val targetRow = visibleRows[currentIndex - 1]
                focusedRowId.value = targetRow.id
                // The list scroll index equals row index plus one here. Example: current row 3
                // moves focus to row 2 and scrolls to list index 3.
                val targetScrollIndex = currentIndex
                scope.launch {
                    scrollToRowCenter(listState, targetScrollIndex)
                }
                // Returns false at the first row, or when the row is missing, and then focus does
                // not change.
                true
            } else {
                false
            }
        }
    }
    val onFocusNext = remember(visibleRows, row, focusedRowId, scope, listState) {
        {
            val currentIndex = visibleRows.indexOfFirst { it.id == row.id }
            // If the row is not in visibleRows, currentIndex is -1 and focus jumps to row 0. At
            // the last row nothing happens.
            if (currentIndex < visibleRows.lastIndex) {
                val targetRow = visibleRows[currentIndex + 1]
                focusedRowId.value = targetRow.id
                // Same plus-one offset: from row 3, focus moves to row 4 and the list scrolls to
                // index 5.
                val targetScrollIndex = currentIndex + 2
                scope.launch {
                    scrollToRowCenter(listState, targetScrollIndex)
                }
            }
        }
    }
    HomeContentRow(
        row = row,
        initialCenter = initialCenter,
        isFocused = isFocused,
        onFocusRow = onFocusRow,
        onCenterChange = onCenterChange,
        onCardClick = onCardClick,
        onFocusPrev = onFocusPrev,
        onFocusNext = onFocusNext,
        isTv = isTv,
        currentPreviewId = currentPreviewId,
        focusRestoreTrigger = focusRestoreTrigger
    )
}
