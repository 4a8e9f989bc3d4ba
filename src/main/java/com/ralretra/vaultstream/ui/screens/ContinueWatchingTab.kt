/*
 * Shows the Continue tab's grid from one fetch kept in composition state, where a null list means
 * still loading, an error string means the last fetch failed, and a reload counter lets the error
 * view start the fetch again. The fetch reruns whenever maturity or reload changes, and the when
 * below picks error, spinner, empty text or grid in that order. Each card keeps its own focus flag
 * and a remembered click handler that is built from the item and the nav controller.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.ContinueWatchingItem

/** Tiles for cards without artwork, picked by media id. */
private val CW_COLORS = listOf(
    Color(0xFF283593),
    Color(0xFF00695C),
    Color(0xFF6A1B9A),
    Color(0xFFAD1457),
    Color(0xFF37474F),
)

/**
 * The Continue tab: what the user started and has not finished (api.getContinueWatching), most
 * recent first, as a grid of cards with their S·E badge and progress. A card's click follows
 * ContinueTabClick: an episode plays with its season and episode, a show without one opens its
 * detail, a movie plays.
 */
@Composable
internal fun ContinueWatchingTab(
    app: VaultStreamApplication,
    navController: NavController,
    maturity: String?,
    isTv: Boolean,
) {
    // null means no answer yet, while an empty list means the server answered with nothing to
    // continue; the when below shows these two cases differently.
    var items by remember { mutableStateOf<List<ContinueWatchingItem>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Only ever incremented, by the retry button; the value itself is unused and serves as an
    // effect key.
    var reload by remember { mutableIntStateOf(0) }

    // Keyed on maturity and reload, so a kid-mode change or a retry cancels any running fetch and
    // starts a new one.
    LaunchedEffect(maturity, reload) {
        // The error is cleared first so that, during a retry, the screen falls back to the spinner
        // (or the last list) instead of the old message.
        error = null
        try {
            items = app.apiClient.api.getContinueWatching(maturity).items
        } catch (e: Exception) {
            // Exceptions without a message still produce readable text.
            error = e.message ?: "Could not load continue watching"
        }
    }

    // Local copies of the delegated state so the branches below can smart-cast list and err to
    // non-null.
    val list = items
    val err = error
    // Order matters: an error is shown even if an older list is held, and isEmpty is only reached
    // once list is known to be non-null.
    when {
        // Bumping reload changes the effect's key, which reruns the fetch.
        err != null -> LoadErrorRetry(err) { reload++ }
        list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        list.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Nothing to continue yet", color = Color.White.copy(alpha = 0.7f))
        }
        else -> LazyVerticalGrid(
            columns = GridCells.Adaptive(if (isTv) 150.dp else 105.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keys must be unique within the grid, so two items with the same mediaId in one
            // response would break the grid; the key also keeps each card's remembered state
            // attached to its media item.
            items(
                count = list.size,
                key = { list[it].mediaId },
                span = ContinueTabSpanSelector({ _, _ -> GridItemSpan(1) }, list),
                contentType = ContinueTabKeySelector(ContinueTabNoKey, list),
            ) { index -> ContinueCard(list[index], navController) }
        }
    }
}

/** One card: artwork, badge and progress (ContinueCardContent), a cyan outline while focused. */
@Composable
private fun ContinueCard(item: ContinueWatchingItem, navController: NavController) {
    // Read when drawing the cyan border and handed to CwFocusListener through onFocusChanged.
    val cwFocused = remember { mutableStateOf(false) }
    // Remembered on item and navController so the handler is rebuilt only when either changes; the
    // lambda given builds routes such as "movie/42" from type and mediaId.
    val onClick = remember(item, navController) {
        ContinueTabClick(item, navController) { mediaId, type -> navController.navigate("$type/$mediaId") }
    }
    Column {
        // Artwork area at 2:3, clipped to rounded corners, with the border applied after the clip
        // so it follows the same shape.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .then(
                    if (cwFocused.value) Modifier.border(2.dp, Color(0xFF00BCD4), RoundedCornerShape(8.dp))
                    else Modifier
                )
                .onFocusChanged(CwFocusListener(cwFocused))
                .clickable(onClick = onClick),
        ) { ContinueCardContent(item, CW_COLORS)(this) }
        // The title sits under the artwork on a single line and is cut with an ellipsis.
        Text(
            item.title,
            modifier = Modifier.padding(top = 4.dp),
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
