/*
 * Shows one media type's library as a paged poster grid with the filter row as its first,
 * full-width item. Remembered states hold the filters, the loaded LibraryState, a reload counter
 * and the page last asked for. Three effects read those states: one loads genres for the type, one
 * restarts at page 1 whenever a filter, the maturity or the counter changes, and one appends the
 * page named by requestedPage. The grid's last visible card writes requestedPage, which sets off
 * the append, and both the card and the append check that the list they extend is still the one in
 * state.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.GenreItem
import com.ralretra.vaultstream.data.api.MediaCard
import kotlinx.coroutines.launch

/** Titles asked for per library page. A var so that tests can page through a small catalogue. */
internal var libraryPageSize = 50

/**
 * The Movies or TV tab ([type] "movie" or "tv"): LibraryFilterRow over a grid of the library's
 * titles. api.getGenres fills the genre menu. Any filter change loads page 1 again; showing the
 * last card asks for the next page while the last page came back full (LibraryState.hasMore).
 * A card opens its detail; its heart toggles the favourite through FavoriteToggleInRowAction.
 */
@Composable
internal fun LibraryTab(
    app: VaultStreamApplication,
    navController: NavController,
    type: String,
    maturity: String?,
    isTv: Boolean,
) {
    // Every write replaces the whole LibraryState, either with a new one or with a copy, so each
    // load gets a new items list and the effects compare lists by identity (===) to tell whether
    // another load has replaced theirs.
    var state by remember { mutableStateOf(LibraryState()) }
    var genres by remember { mutableStateOf(emptyList<GenreItem>()) }
    var selectedGenres by remember { mutableStateOf(emptyList<String>()) }
    var yearMin by remember { mutableStateOf<Int?>(null) }
    var yearMax by remember { mutableStateOf<Int?>(null) }
    var sortIndex by remember { mutableIntStateOf(0) }
    // Starts at "All", which fetchPage turns into null, so no letter filter is sent.
    var letter by remember { mutableStateOf(LETTERS.first()) }
    // Only a key: the Retry button bumps it to rerun the first-page effect with unchanged filters.
    var reload by remember { mutableIntStateOf(0) }
    // The page the grid last asked for; 1 means no extra page is wanted, and the append effect
    // skips that value.
    var requestedPage by remember { mutableIntStateOf(1) }

    // Reads the filters at call time and sends null for defaults, so no genres and letter "B" send
    // null genres and "B". Any type other than "movie" goes to getTvShows. Exceptions reach the
    // caller.
    suspend fun fetchPage(page: Int): List<MediaCard> {
        val sort = SORT_OPTIONS[sortIndex]
        val chosenGenres = selectedGenres.ifEmpty { null }
        val chosenLetter = letter.takeIf { it != LETTERS.first() }
        val api = app.apiClient.api
        val response = if (type == "movie") {
            api.getMovies(chosenGenres, yearMin, yearMax, sort.key, sort.order, page, libraryPageSize, chosenLetter, maturity)
        } else {
            api.getTvShows(chosenGenres, yearMin, yearMax, sort.key, sort.order, page, libraryPageSize, chosenLetter, maturity)
        }
        return response.items
    }

    // Keyed on type only, so switching between Movies and TV fetches the genres again; the
    // response holds both lists and only the one for this type is kept.
    LaunchedEffect(type) {
        try {
            val response = app.apiClient.api.getGenres()
            genres = if (type == "movie") response.movies else response.tv
        } catch (_: Exception) {
            // Without genres the menu stays empty; the library itself still loads.
        }
    }
    // A key change cancels a first load still running and starts over. Putting requestedPage back
    // to 1 also cancels any append in flight, because that effect is keyed on it.
    LaunchedEffect(selectedGenres, yearMin, yearMax, sortIndex, letter, maturity, reload) {
        requestedPage = 1
        // An empty list with isLoading clears the old grid at once, so old results never show
        // under new filters.
        state = LibraryState(isLoading = true)
        state = try {
            val items = fetchPage(1)
            // A full page means more may follow: with 50 per page, 50 items sets hasMore and 49
            // ends paging.
            LibraryState(items = items, hasMore = items.size >= libraryPageSize)
        } catch (e: Exception) {
            // A message-less exception falls back to a fixed text; a set error makes the grid show
            // the retry block.
            LibraryState(hasMore = false, error = e.message ?: "Could not load the library")
        }
    }
    LaunchedEffect(requestedPage) {
        // Page 1 belongs to the filter effect above.
        if (requestedPage == 1) return@LaunchedEffect
        // Captured before the request, so the appended list and the identity check below both
        // refer to the list seen when paging began.
        val current = state
        state = current.copy(isLoadingMore = true)
        val next = try {
            val more = fetchPage(requestedPage)
            // Example: 50 items on page 1, page 2 brings 20: items becomes 70, page 2, hasMore
            // false.
            current.copy(items = current.items + more, page = requestedPage, hasMore = more.size >= libraryPageSize)
        } catch (e: Exception) {
            // The loaded items are kept, but a set error makes the grid show the retry block in
            // their place, and Retry starts again from page 1.
            current.copy(error = e.message ?: "Could not load more")
        }
        // A new filter meanwhile shows another list: the page belonged to the old one.
        if (state.items === current.items) state = next
    }

    // Built here and invoked inside the grid's first item; each callback only writes a state, and
    // the first-page effect reacts to that change.
    val filterRow = LibraryFilterRow(
        selectedLetter = letter,
        onLetterChange = { letter = it },
        isTv = isTv,
        selectedGenres = selectedGenres,
        onGenreChange = { selectedGenres = it },
        genres = genres,
        yearMin = yearMin,
        yearMax = yearMax,
        onYearChange = { min, max ->
            yearMin = min
            yearMax = max
        },
        sortIndex = sortIndex,
        onSortChange = { sortIndex = it },
    )
    // Read once per composition, so count, key and the item lambda all index the same list.
    val items = state.items
    val error = state.error
    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (isTv) 140.dp else 105.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A fixed key keeps the filter row in place while the rows below it change.
        item(key = "filters", span = { GridItemSpan(maxLineSpan) }) { with(filterRow) { invoke() } }
        when {
            // Only one branch shows: loading beats an error, and an error beats an empty list.
            state.isLoading -> item(span = { GridItemSpan(maxLineSpan) }) { LibraryProgress() }
            error != null -> item(span = { GridItemSpan(maxLineSpan) }) { LoadErrorRetry(error) { reload++ } }
            items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                Text(
                    "No titles match these filters",
                    modifier = Modifier.padding(24.dp),
                    color = Color.White.copy(alpha = 0.7f),
                )
            }
            else -> items(
                count = items.size,
                key = { items[it].id },
                contentType = IndexedItemKey(NullItemKey, items),
            ) { index ->
                val card = items[index]
                // Any type other than "tv" opens the movie route.
                LibraryCard(app, card, isTv) { navController.navigate("${if (type == "tv") "tv" else "movie"}/${card.id}") }
                // Showing the last card is reaching the end: ask for the next page. Keyed on the
                // list and the page asked, so a new first page asks again even when it equals the
                // last one (a new filter has put requestedPage back to 1); a list that a new
                // filter has already replaced asks nothing.
                if (index == items.lastIndex && state.hasMore) {
                    LaunchedEffect(items, requestedPage) { if (state.items === items) requestedPage = state.page + 1 }
                }
            }
        }
        // The append spinner gets its own full-width row after the cards.
        if (state.isLoadingMore) item(span = { GridItemSpan(maxLineSpan) }) { LibraryProgress() }
    }
}

/**
 * Spinner centred across the row, used both for the first load and for appending.
 */
@Composable
private fun LibraryProgress() {
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** A poster with the title and year under it and a favourite heart in its corner. */
@Composable
private fun LibraryCard(app: VaultStreamApplication, card: MediaCard, isTv: Boolean, onOpen: () -> Unit) {
    // Jobs launched here are cancelled when the card leaves composition, for example when it
    // scrolls out of the grid.
    val scope = rememberCoroutineScope()
    // Keyed on card.id, so a slot that shows another card starts from that card's isFavorited,
    // while the same card keeps its local toggle.
    val isFavorited = remember(card.id) { mutableStateOf(card.isFavorited) }
    // Stops double taps: it is set before the launch, a tap while it is true does nothing, and it
    // is handed to the toggle action together with isFavorited.
    val isFavoriting = remember { mutableStateOf(false) }
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged comes before clickable so that it sees the focus the clickable takes; the
    // border is only drawn on TV.
    Column(
        modifier = Modifier
            .onFocusChanged { focused = it.isFocused }
            .then(if (isTv && focused) Modifier.border(2.dp, Color(0xFF00BCD4), RoundedCornerShape(8.dp)) else Modifier)
            .clickable(onClick = onOpen)
            .padding(2.dp),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF1E1E2E)),
        ) {
            // Crop fills the 2:3 box; the dark background shows while the poster loads or when
            // none is drawn.
            AsyncImage(
                model = card.posterUrl,
                contentDescription = card.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // The heart has its own click inside the clickable column, so tapping it toggles the
            // favourite without opening the detail.
            IconButton(
                onClick = {
                    if (!isFavoriting.value) {
                        isFavoriting.value = true
                        scope.launch { FavoriteToggleInRowAction(app, card.id, isFavorited, isFavoriting)() }
                    }
                },
                modifier = Modifier.align(Alignment.TopEnd).size(36.dp),
            ) { FavoriteIcon(isFavorited.value) }
        }
        Text(
            card.title,
            modifier = Modifier.padding(top = 4.dp),
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // No year line when year is null, so cards can differ in height.
        card.year?.let { Text(it.toString(), color = Color.White.copy(alpha = 0.5f), fontSize = 11.sp) }
    }
}
