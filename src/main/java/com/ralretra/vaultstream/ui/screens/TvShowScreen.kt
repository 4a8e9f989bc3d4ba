/*
 * Loads one show's details from the API client by id and renders them as a full-screen page with a
 * poster backdrop, a darkening scrim, a header, a seasons list and a cast row. A disposable effect
 * starts the first fetch, which decides between spinner, error and content, and registers a
 * lifecycle observer that refetches silently on every resume. The favourite flag lives in one
 * state object that both fetches write and the header item receives. On TV the first season row
 * gets focus through a retrying focus request, while touch devices get a floating back button
 * instead.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.MediaDetail
import com.ralretra.vaultstream.data.api.Season
import com.ralretra.vaultstream.ui.isTelevision
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The default callbacks pop the back stack and navigate to a season route built from the id and
 * season number, e.g. mediaId 42 and season 3 give "season/42?seasonNum=3".
 */
@Composable
fun TvShowScreen(
    mediaId: Int,
    navController: NavController,
    onDismiss: () -> Unit = { navController.popBackStack() },
    onSeasonSelect: (Int, Int) -> Unit = { mediaId, seasonNum -> navController.navigate("season/$mediaId?seasonNum=$seasonNum") },
) {
    val context = LocalContext.current
    // The cast throws ClassCastException unless the application object is a
    // VaultStreamApplication.
    val app = context.applicationContext as VaultStreamApplication
    val isTv = isTelevision()
    var show by remember { mutableStateOf<MediaDetail?>(null) }
    // Kept as a state object, not only a delegate, so the header item can read and flip the same
    // value that the fetches below overwrite.
    val isFavoritedState = remember { mutableStateOf(false) }
    var isFavorited by isFavoritedState
    val favoriting = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on mediaId and lifecycleOwner, so a change to either removes the old observer and
    // starts a new first load.
    DisposableEffect(mediaId, lifecycleOwner) {
        // Refresh the show whenever the screen resumes
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Resume refreshes swallow network and HTTP errors and never touch loading or
                // error, so a failed refresh leaves the last loaded show on screen. addObserver
                // replays events up to the current state, so an observer added while the screen is
                // resumed gets ON_RESUME at once, and that fetch runs alongside the first load.
                scope.launch {
                    try {
                        val detail = app.apiClient.getMediaDetail(mediaId)
                        show = detail.media
                        isFavorited = detail.inCollection
                    } catch (_: IOException) {
                    } catch (_: HttpException) {
                    }
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        // Every branch clears loading, so the screen always leaves the spinner once this request
        // ends in success, IOException or HttpException.
        scope.launch {
            try {
                val detail = app.apiClient.getMediaDetail(mediaId)
                show = detail.media
                isFavorited = detail.inCollection
                loading = false
            } catch (e: IOException) {
                error = "No connection to server"
                loading = false
            } catch (e: HttpException) {
                error = "Show not found"
                loading = false
            }
        }

        // Removing the observer stops resume refreshes for the previous id. Coroutines already
        // launched belong to the composition scope and end only when this composable leaves
        // composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // The opaque dark base shows until the image loads. The scrim's four stops are spread evenly
    // over the box height, so the top third stays clear and the bottom edge is fully dark.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D12))) {
        // Backdrop/poster — fills the full screen including behind the status bar.
        val bgUrl = show?.posterUrl ?: show?.backdropUrl
        // The poster is preferred over the backdrop, and neither is drawn while loading.
        if (bgUrl != null && !loading) {
            AsyncImage(
                model = bgUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // Scrim darkening the lower part of the backdrop
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Transparent,
                            Color(0xCC0D0D12),
                            Color(0xFF0D0D12),
                        ),
                        startY = 0f,
                        endY = Float.POSITIVE_INFINITY,
                    ),
                ),
        )

        // Loading wins over error and error wins over content; if all are unset, only the
        // background and scrim render.
        if (loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (error != null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(error!!, color = Color.White)
                    // The arrow button is the only way out from the error state on TV, where the
                    // overlay back button is not shown.
                    Button(onClick = { onDismiss() }) { Text("\u2190") }
                }
            }
        } else if (show != null) {
            val s = show!!
            val seasons = s.seasons ?: emptyList()
            // Remembered inside the content branch, so a new requester is created each time
            // content reappears after loading or an error.
            val firstSeasonFocusRequester = remember { FocusRequester() }

            if (isTv) {
                // The requester may not be attached yet; retry a few times
                LaunchedEffect(mediaId) {
                    // Up to 20 attempts with 150 ms between them give the list roughly 2.85 s to
                    // attach the first season row. After a success, the remaining iterations
                    // return at once.
                    var success = false
                    repeat(20) {
                        if (success) return@repeat
                        try {
                            firstSeasonFocusRequester.requestFocus()
                            success = true
                        } catch (_: IllegalStateException) {
                            // requestFocus throws IllegalStateException while the requester is not
                            // yet attached to a laid-out node, so this waits and retries.
                            delay(150)
                        }
                    }
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, top = 56.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    // The header's result is invoked with this item scope, and it receives the
                    // shared favourite and favoriting states so it can change them.
                    TvShowHeaderItem(
                        detail = s,
                        isTv = isTv,
                        mediaId = mediaId,
                        scope = scope,
                        app = app,
                        favoriting = favoriting,
                        isFavorited = isFavoritedState,
                    )(this)
                }

                if (seasons.isNotEmpty()) {
                    item { SeasonsTitle() }
                    // Season numbers serve as item keys, so each must be unique within a show,
                    // because LazyColumn rejects duplicate keys.
                    items(seasons, key = { it.seasonNumber }) { season ->
                        SeasonRow(
                            season = season,
                            modifier = if (seasons.indexOf(season) == 0) Modifier.focusRequester(firstSeasonFocusRequester) else Modifier,
                            onClick = SeasonSelectAction(onSeasonSelect, mediaId, season.seasonNumber),
                        )
                    }
                }

                // The title and row are both skipped when the show has no cast.
                if (s.cast.isNotEmpty()) {
                    item { CastTitle() }
                    item { CastRow(show = s, navController = navController, isTv = isTv) }
                }
            }

            // Back button overlay (non-TV only)
            if (!isTv) {
                // A 36 dp translucent circle pinned top-left below the status bar, drawn after the
                // list so it stays above scrolled content.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .statusBarsPadding()
                        .padding(12.dp)
                        .size(36.dp)
                        .background(Color.Black.copy(alpha = 0.45f), CircleShape)
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("\u2190", color = Color.White, fontSize = 18.sp)
                }
            }
        }
    }
}

@Composable
private fun SeasonsTitle() {
    Text("Seasons", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun CastTitle() {
    Text("Cast", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

/**
 * The show's cast as the movie screen shows it; a card opens the person's credits.
 */
@Composable
private fun CastRow(show: MediaDetail, navController: NavController, isTv: Boolean) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // castKey supplies the item keys, so it must give a distinct value for each member shown.
        items(show.cast, key = { member -> castKey(member) }) { member ->
            CastCard(member, navController, isTv)
        }
    }
}

/**
 * One season, highlighted in cyan while it has TV focus; a click opens its episodes.
 */
@Composable
private fun SeasonRow(season: Season, modifier: Modifier, onClick: () -> Unit) {
    // The same interaction source goes to clickable and the focus collector, so isFocused follows
    // this row's own focus.
    val isTv = isTelevision()
    val interaction = remember { MutableInteractionSource() }
    val isFocused = interaction.collectIsFocusedAsState()
    // With indication set to null, the only focus feedback is the surface alpha, 0.16 when focused
    // on TV and 0.08 otherwise.
    Surface(
        modifier = modifier.fillMaxWidth().clickable(interactionSource = interaction, indication = null, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Color.White.copy(alpha = if (isTv && isFocused.value) 0.16f else 0.08f),
    ) {
        // The content is built from the TV flag, the cyan accent, the season and the live focus
        // state, and the returned composable is invoked right away.
        SeasonRowContent(isTv, Color(0xFF00BCD4), season.seasonNumber, season, isFocused)()
    }
}

