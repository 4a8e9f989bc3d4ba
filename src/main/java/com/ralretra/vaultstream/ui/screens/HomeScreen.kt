/*
 * Builds the start screen as a top bar, a tab row and one of four tab bodies chosen by a saved tab
 * index. Kid mode is turned into a maturity string once here and passed to every tab, and the tabs
 * key their fetches on that string. The Home tab holds the shared state for its rows: saved
 * per-row centres, the focused row id, the hero card and a trigger that asks rows to restore TV
 * focus. A change of rows resets the hero and focus, and the hero falls back to the first card of
 * the first row that has items.
 */
package com.ralretra.vaultstream.ui.screens

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.HomeCard
import com.ralretra.vaultstream.data.api.HomeRow
import com.ralretra.vaultstream.ui.isTelevision

/**
 * Order must match the when(tab) in HomeScreen: index 0 Home, 1 Continue, 2 Movies, and any other
 * index TV.
 */
private val HOME_TABS = listOf("Home", "Continue", "Movies", "TV")

/**
 * The start screen: a bar with the connectivity, subscription and kid-mode pills and the ways to
 * search, favourites, screener and settings, over four tabs: Home (the server's rows under a
 * hero), Continue (what the user started), Movies and TV (the filtered libraries). While kid mode
 * is on, every home and library call asks only for titles up to the kid level (maturity).
 */
@Composable
fun HomeScreen(navController: NavController) {
    val app = LocalContext.current.applicationContext as VaultStreamApplication
    val isTv = isTelevision()
    // Saveable, so the chosen tab survives a trip to a title and back, as well as configuration
    // changes.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Reading kidModeActive and kidModeLevel here makes the screen recompose when either changes;
    // for example kid mode on at level 7 gives "7", and kid mode off gives null, meaning no
    // filter.
    val maturity = if (app.kidModeActive.value) app.kidModeLevel.intValue.toString() else null

    Column(Modifier.fillMaxSize().background(Color(0xFF0D0D12))) {
        HomeTopBar(app, navController, isTv)
        TabRow(selectedTabIndex = tab, containerColor = Color.Transparent, contentColor = Color.White) {
            HOME_TABS.forEachIndexed { index, title ->
                Tab(selected = tab == index, onClick = { tab = index }, text = { Text(title) })
            }
        }
        // The else branch covers index 3.
        when (tab) {
            0 -> HomeRowsTab(app, navController, maturity, isTv)
            1 -> ContinueWatchingTab(app, navController, maturity, isTv)
            2 -> LibraryTab(app, navController, "movie", maturity, isTv)
            else -> LibraryTab(app, navController, "tv", maturity, isTv)
        }
    }
}

/** Pills on the left (a tap on connectivity opens the speed test, on subscription its dialog), ways out on the right. */
@Composable
private fun HomeTopBar(app: VaultStreamApplication, navController: NavController, isTv: Boolean) {
    // The sheet and dialog are shown only while these flags are true, and each one's close
    // callback resets its flag.
    var showSpeedTest by remember { mutableStateOf(false) }
    var showSubscription by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ConnectivityPill(app, onTap = { showSpeedTest = true }, isTv = isTv)
        SubscriptionPill(app, onTap = { showSubscription = true }, isTv = isTv)
        KidModePill(app, isTv = isTv)
        Spacer(Modifier.weight(1f))
        // Each Triple holds a route, an icon and a content description; the route string is passed
        // straight to navigate.
        listOf(
            Triple("search", Icons.Default.Search, "Search"),
            Triple("favorites", Icons.Default.Favorite, "Favorites"),
            Triple("screener", Icons.Default.CheckCircle, "Screener"),
            Triple("settings", Icons.Default.Settings, "Settings"),
        ).forEach { (route, icon, label) ->
            IconButton(onClick = { navController.navigate(route) }) {
                Icon(icon, contentDescription = label, tint = Color.White.copy(alpha = 0.85f))
            }
        }
    }
    // These are composed after the Row, and only while their flag is set.
    if (showSpeedTest) SpeedTestSheet(app) { showSpeedTest = false }
    if (showSubscription) SubscriptionDialog(app) { showSubscription = false }
}

/**
 * The Home tab: api.getHome rows (empty ones left out) under the hero. Focusing a card (TV) or a
 * first tap on it (phone) makes it the hero; a click (TV), a second tap or a tap on the hero
 * (phone) opens movie/{id} or tv/{id}.
 */
@Composable
private fun HomeRowsTab(app: VaultStreamApplication, navController: NavController, maturity: String?, isTv: Boolean) {
    // Passed down to each row item for its scrolling work.
    val scope = rememberCoroutineScope()
    var rows by remember { mutableStateOf<List<HomeRow>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    // The focused row and the rows' centres outlive a visit to a title, as the list's scroll does.
    val rowCenters = rememberSaveable(saver = RowCentersSaver) { mutableStateMapOf<String, Int>() }
    // The empty string means no row is chosen yet; the visibleRows effect replaces it with the
    // first row's id whenever it names no current row.
    val focusedRowId = rememberSaveable { mutableStateOf("") }
    // Both start null, and a null hero means the first card of the first visible row.
    val previewCardId = remember { mutableStateOf<Int?>(null) }
    val heroCard = remember { mutableStateOf<HomeCard?>(null) }
    // Bumped on each new set of visible rows and passed to every row as a request to put TV focus
    // back.
    var focusRestoreTrigger by remember { mutableIntStateOf(0) }
    val listState = rememberLazyListState()

    // Restarts on a kid-mode change or a retry, in the same way as the Continue tab.
    LaunchedEffect(maturity, reload) {
        error = null
        try {
            val home = app.apiClient.api.getHome(maturity).rows
            // Rows that replace the shown ones (kid mode changed) start from their own items again.
            if (rows != null) rowCenters.clear()
            rows = home
        } catch (e: Exception) {
            error = e.message ?: "Could not load home"
        }
    }
    // Filtering out empty rows guarantees that every visible row has at least one card, which the
    // hero fallback and the rows rely on.
    val visibleRows = remember(rows) { rows.orEmpty().filter { it.items.isNotEmpty() } }
    // New rows (e.g. kid mode changed): drop a hero they may not hold and put TV focus back.
    LaunchedEffect(visibleRows) {
        heroCard.value = null
        previewCardId.value = null
        // For example, if the saved id belonged to a row that kid mode removed, focus moves to the
        // first remaining row.
        if (visibleRows.isNotEmpty() && visibleRows.none { it.id == focusedRowId.value }) focusedRowId.value = visibleRows.first().id
        // Bumped even when no rows are visible, which is harmless because no row is composed then.
        focusRestoreTrigger++
    }
    // Remembered so that rows get the same lambda across recompositions.
    val onClick = remember(navController) {
        { card: HomeCard ->
            val route = if (card.contentType == "tv") "tv" else "movie"
            // The mediaId is preferred over the card's id; for example a card with id 5, mediaId
            // 42 and contentType "tv" opens "tv/42", and with no mediaId it opens "tv/5".
            navController.navigate("$route/${card.mediaId ?: card.id}")
        }
    }
    // Only logs the card; the trailing Unit gives the lambda the type (HomeCard) -> Unit, because
    // Log.d returns an Int.
    val setFocusedCard = remember {
        { card: HomeCard ->
            Log.d("HomeScreen", "focused card ${card.id} ${card.title}")
            Unit
        }
    }

    // Local copies so the branches below can smart-cast.
    val loaded = rows
    val err = error
    // An error wins over stale rows, null rows mean loading, and rows that are all empty show the
    // text.
    when {
        err != null -> LoadErrorRetry(err) { reload++ }
        loaded == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        visibleRows.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Nothing to show yet", color = Color.White.copy(alpha = 0.7f))
        }
        else -> LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            // The hero is item 0, so row i is item i + 1 (HomeContentRowItem scrolls by that).
            item(key = "hero") {
                // first() cannot fail here, because this branch is reached only when visibleRows
                // is non-empty and every visible row has items.
                val hero = heroCard.value ?: visibleRows.first().items.first()
                HomeHero(hero, isTv)
            }
            items(
                count = visibleRows.size,
                key = { visibleRows[it].id },
                contentType = IndexedItemKey(NullItemKey, visibleRows),
            ) { index ->
                HomeContentRowItem(
                    itemScope = this,
                    row = visibleRows[index],
                    rowCenters = rowCenters,
                    focusedRowId = focusedRowId,
                    setFocusedCard = setFocusedCard,
                    isTv = isTv,
                    onClick = onClick,
                    visibleRows = visibleRows,
                    scope = scope,
                    listState = listState,
                    focusRestoreTrigger = focusRestoreTrigger,
                    previewCardId = previewCardId,
                    heroCard = heroCard,
                )
            }
        }
    }
}

/**
 * mapSaver stores the values as Any, so restore casts each one back to Int into a fresh state map.
 */
private val RowCentersSaver = mapSaver(
    save = { it.toMap() },
    restore = { saved -> mutableStateMapOf<String, Int>().apply { saved.forEach { (id, center) -> put(id, center as Int) } } },
)

/**
 * The hero: artwork behind the card's title, year and type, genres and overview.
 */
@Composable
private fun HomeHero(card: HomeCard, isTv: Boolean) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(if (isTv) 260.dp else 210.dp),
    ) {
        // The backdrop is preferred and the poster used when there is none; the image is drawn at
        // 45% opacity so the text stays readable.
        AsyncImage(
            model = card.backdropUrl ?: card.posterUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.45f,
        )
        // The gradient fades from transparent down to the screen's background colour, so the
        // hero's bottom edge blends into the rows below.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xFF0D0D12)))))
        Column(
            modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(card.title, color = Color.White, fontSize = if (isTv) 28.sp else 22.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            val kind = if (card.contentType == "tv") "TV show" else "Movie"
            // A null year is dropped from the line; for example year 2020 on a TV card gives "2020
            // · TV show", and no year gives just "Movie".
            Text(listOfNotNull(card.year?.toString(), kind).joinToString(" · "), color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
            if (card.genres.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // At most three genres are shown, each as a rounded translucent chip.
                    card.genres.take(3).forEach { genre ->
                        Box(Modifier.background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(12.dp))) { GenreLabel(genre) }
                    }
                }
            }
            // Blank overviews are skipped, and longer ones stop at three lines with an ellipsis.
            if (card.overview.isNotBlank()) {
                Text(card.overview, color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
