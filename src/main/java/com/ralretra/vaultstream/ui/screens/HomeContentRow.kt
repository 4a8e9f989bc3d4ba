package com.ralretra.vaultstream.ui.screens

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralretra.vaultstream.data.api.HomeCard
import com.ralretra.vaultstream.data.api.HomeRow
import kotlinx.coroutines.launch

/**
 * One home row: its title over a horizontal list of poster cards. Rows of 10 or more cards are
 * shown three times over, so the carousel runs both ways from the middle copy; the indices given
 * to onCenterChange count in that shown list. The row opens centred on initialCenter.
 *
 * On TV a focused card becomes the row's centre (and so the hero); Left/Right move along the row's
 * own cards and are then consumed, so focus never leaks sideways into another row; Up/Down go to
 * the neighbouring rows through onFocusPrev/onFocusNext; the row puts focus on its centre card
 * when it becomes the focused row or focusRestoreTrigger changes. On a phone the card whose key
 * (mediaId, else id) is currentPreviewId is outlined.
 */
@Composable
internal fun HomeContentRow(
    row: HomeRow,
    initialCenter: Int,
    isFocused: Boolean,
    onFocusRow: () -> Unit,
    onCenterChange: (Int) -> Unit,
    onCardClick: (HomeCard) -> Unit,
    onFocusPrev: () -> Boolean,
    onFocusNext: () -> Unit,
    isTv: Boolean,
    currentPreviewId: Int?,
    focusRestoreTrigger: Int,
) {
    val cards = remember(row) { if (row.items.size >= 10) row.items + row.items + row.items else row.items }
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialCenter.coerceIn(0, maxOf(cards.lastIndex, 0)))
    val scope = rememberCoroutineScope()
    val requesters = remember(cards.size) { List(cards.size) { FocusRequester() } }
    var center by remember(cards) { mutableIntStateOf(initialCenter.coerceIn(0, maxOf(cards.lastIndex, 0))) }

    LaunchedEffect(cards) { if (cards.isNotEmpty()) scrollToRowCenter(listState, center) }
    LaunchedEffect(isFocused, focusRestoreTrigger) {
        if (!isTv || !isFocused || cards.isEmpty()) return@LaunchedEffect
        // The cards are composed when the row is measured, so wait one frame before focusing.
        withFrameNanos { }
        scrollToRowCenter(listState, center)
        try {
            requesters[center].requestFocus()
        } catch (e: IllegalStateException) {
            Log.e("HomeContentRow", "focus restore failed row=${row.id}: ${e.message}")
        }
    }

    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(
            row.title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            color = Color.White.copy(alpha = if (isTv && isFocused) 1f else 0.85f),
            fontSize = if (isTv) 18.sp else 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(cards.size) { index ->
                val card = cards[index]
                var focused by remember { mutableStateOf(false) }
                val outlined = if (isTv) focused else currentPreviewId == (card.mediaId ?: card.id)
                Column(
                    modifier = Modifier
                        .width(if (isTv) 140.dp else 110.dp)
                        .focusRequester(requesters[index])
                        .onFocusChanged {
                            focused = it.isFocused
                            if (it.isFocused) {
                                center = index
                                onFocusRow()
                                onCenterChange(index)
                                scope.launch { scrollToRowCenter(listState, index) }
                            }
                        }
                        .onKeyEvent { event ->
                            if (!isTv) return@onKeyEvent false
                            if (event.type == KeyEventType.KeyDown) {
                                when (event.key) {
                                    Key.DirectionUp -> return@onKeyEvent onFocusPrev()
                                    Key.DirectionDown -> {
                                        onFocusNext()
                                        return@onKeyEvent true
                                    }
                                    Key.DirectionLeft, Key.DirectionRight -> {
                                        val target = index + if (event.key == Key.DirectionLeft) -1 else 1
                                        if (target in cards.indices) {
                                            scope.launch {
                                                scrollToRowCenter(listState, target)
                                                requesters[target].requestFocus()
                                            }
                                        }
                                    }
                                }
                            }
                            HorizontalDpadKeyFilter(event)
                        }
                        .clickable { onCardClick(card) },
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(2f / 3f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFF1E1E2E))
                            .then(
                                if (outlined) Modifier.border(2.dp, Color(0xFF00BCD4), RoundedCornerShape(8.dp))
                                else Modifier
                            ),
                    ) {
                        AsyncImage(
                            model = card.posterUrl,
                            contentDescription = card.title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    Text(
                        card.title,
                        modifier = Modifier.padding(top = 4.dp),
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Scrolls [state] so that its item at [index] sits in the middle of the viewport, as near as the
 * list's ends allow. An item that is not laid out yet is first brought into view.
 */
internal suspend fun scrollToRowCenter(state: LazyListState, index: Int) {
    if (state.layoutInfo.visibleItemsInfo.none { it.index == index }) state.scrollToItem(index)
    val info = state.layoutInfo
    val item = info.visibleItemsInfo.firstOrNull { it.index == index } ?: return
    val viewportCenter = (info.viewportStartOffset + info.viewportEndOffset) / 2
    state.animateScrollBy((item.offset + item.size / 2 - viewportCenter).toFloat())
}
