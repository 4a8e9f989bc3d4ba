/*
 * Shows the episodes of one season of a TV item, lets the user play an episode, and lets them mark
 * it watched or unwatched. A launched effect fetches the show detail and then the playback
 * progress map into remembered state holders. The episode list is taken from the season whose
 * number matches seasonNum. isWatched, getProgress and toggleWatched all read the progress map,
 * which is keyed by each episode's mediaId as a string. On television, per-episode focus
 * requesters let the D-pad move between the back button and the episode cards, and the list
 * scrolls to the first unwatched episode once data arrives.
 */
package com.ralretra.vaultstream.ui.screens

import android.util.Log
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.EpisodeItem
import com.ralretra.vaultstream.data.api.MediaDetail
import com.ralretra.vaultstream.data.api.PositionRequest
import com.ralretra.vaultstream.ui.isTelevision
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Changing progressRefreshKey reruns both the data load and the scroll-and-focus effect. The
 * default onPlayEpisode passes season, episode number and the episode's own id to the player route
 * as query arguments.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeasonEpisodesScreen(
    mediaId: Int,
    seasonNum: Int,
    navController: NavController,
    onDismiss: () -> Unit = { navController.popBackStack() },
    progressRefreshKey: Int = 0,
    onPlayEpisode: (mediaId: Int, season: Int, episode: Int, episodeId: Int) -> Unit = { mid, sn, ep, epId ->
        navController.navigate("player/$mid?season=$sn&episode=$ep&episodeMediaId=$epId")
    }
) {
    val context = LocalContext.current
    // The cast throws ClassCastException unless the application object is a
    // VaultStreamApplication.
    val app = context.applicationContext as VaultStreamApplication
    val isTv = isTelevision()
    val scope = rememberCoroutineScope()

    val show = remember { mutableStateOf<MediaDetail?>(null) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Values are read as fractions of the episode played: isWatched treats 0.9 or more as
    // finished, and the row shows them times 100 as a percent.
    val progressMap = remember { mutableStateOf<Map<String, Double>>(emptyMap()) }

    val listState = rememberLazyListState()

    // Detail is fetched before progress, so if the progress call throws, show keeps the new detail
    // but error is set and the error view is shown. loading is never set back to true, so a
    // refresh keeps the current content on screen while it runs.
    LaunchedEffect(mediaId, progressRefreshKey) {
        try {
            // The cast throws if the response item is not a MediaDetail, and the catch below turns
            // that into the error message.
            val detail = app.apiClient.api.getTvDetail(mediaId).item as MediaDetail
            show.value = detail
            // A load that succeeds clears the error an earlier one left.
            error.value = null

            val progRes = app.apiClient.api.getPlaybackProgress()
            progressMap.value = progRes.positions
        } catch (e: Exception) {
            // Exceptions without a message still produce a non-null error, so the error branch is
            // always taken after a failure.
            error.value = e.message ?: "Failed"
        } finally {
            loading.value = false
        }
    }

    // This is empty while the detail is loading, and also when no season has a matching number. In
    // that case the list shows only its "0 episodes" header.
    val episodes = show.value?.seasons?.firstOrNull { it.seasonNumber == seasonNum }?.episodes ?: emptyList()

    // Holds focus requesters created once per episode, so that key handlers elsewhere can move
    // focus to a specific card.
    data class EpFocus(
        val cardReq: FocusRequester = FocusRequester(),
        val btnReq: FocusRequester = FocusRequester(),
        val toggleReq: FocusRequester = FocusRequester()
    )
    // Keyed on the episode list, so a new list gets fresh requesters while recompositions with the
    // same list keep the old ones. Lookups go by episode id.
    val epFocusMap = remember(episodes) { episodes.associate { it.id to EpFocus() } }
    val backFocusRequester = remember { FocusRequester() }

    // indexOfFirst gives -1 when the list is empty or every episode is watched, and the coercion
    // turns that into 0. For example, progress of 0.95, 0.3 and 0.0 gives index 1, while 0.95 and
    // 0.92 gives 0.
    val firstUnwatchedIndex = episodes.indexOfFirst { !isWatched(progressMap, it) }.coerceAtLeast(0)

    // Item 0 of the LazyColumn is the header, so scrolling to episode index i puts the item before
    // that episode at the top. For i = 0 that item is the header.
    LaunchedEffect(episodes, progressRefreshKey) {
        if (episodes.isNotEmpty()) {
            listState.scrollToItem(firstUnwatchedIndex)
            if (isTv) {
                // The pause lets the scrolled items compose and attach their requesters first.
                // requestFocus on a requester not yet attached throws, and the catch below only
                // logs that.
                delay(200)
                try {
                    val ef = epFocusMap[episodes[firstUnwatchedIndex].id]
                    ef?.cardReq?.requestFocus()
                } catch (e: Exception) { Log.e("SeasonEpisodes", "focus FAIL: ${e.message}") }
            }
        }
    }

    // Resets the list to the top whenever show.value changes to an unequal value.
    LaunchedEffect(show.value) {
        listState.scrollToItem(0)
    }

    Scaffold(
        topBar = {
            if (isTv) {
                // A plain Row is used here instead of TopAppBar so the back button can carry its
                // own focus requester, focus border and key handling.
                Row(
                    modifier = Modifier.fillMaxWidth().height(48.dp).padding(start = 16.dp, end = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Drives both the cyan border and the cyan-versus-gray label color of the back
                    // button.
                    val backFocused = remember { mutableStateOf(false) }
                    TextButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .focusRequester(backFocusRequester)
                            .onFocusChanged { backFocused.value = it.isFocused }
                            .then(
                                if (backFocused.value) Modifier.border(2.dp, Color(0xFF00BCD4), RoundedCornerShape(8.dp))
                                else Modifier
                            )
                            .padding(horizontal = 4.dp)
                            .onKeyEvent backKeys@{ event ->
                                if (event.type != KeyEventType.KeyDown) return@backKeys false
                                // Only key-down events get here. Down returns true and moves focus
                                // to the first unwatched card whenever an episode exists at that
                                // index. Every other key returns false, so the default focus
                                // search handles it.
                                when (event.key) {
                                    Key.DirectionDown -> {
                                        episodes.getOrNull(firstUnwatchedIndex)?.let { ep ->
                                            epFocusMap[ep.id]?.cardReq?.requestFocus(); true
                                        } ?: false
                                    }
                                    Key.DirectionUp -> false
                                    else -> false
                                }
                            }
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            Icon(Icons.Default.ArrowBack, contentDescription = null)
                            val textColor = if (backFocused.value) Color(0xFF00BCD4) else Color.Gray
                            Text("Back", color = textColor)
                        }
                    }
                    Text(
                        "Season $seasonNum",
                        modifier = Modifier.padding(start = 8.dp),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            } else {
                // While the detail is loading, the title shows "Season n" because show.value is
                // still null.
                TopAppBar(
                    title = {
                        Text(
                            show.value?.title
                                ?: seasonNum?.let { "Season $it" }
                                ?: "Episodes"
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                        }
                    }
                )
            }
        }
    ) { padding ->
        when {
            // The branches are checked in order, so the spinner shows until the first load ends,
            // and an error hides any episodes already loaded.
            loading.value -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            error.value != null -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(error.value!!, color = MaterialTheme.colorScheme.error)
            }
            else -> {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The header takes list index 0, which shifts every episode row down by one.
                    item {
                        Text("${episodes.size} episodes", style = MaterialTheme.typography.titleSmall)
                    }

                    // Keying by episode id keeps each row's remembered cardFocused state with its
                    // episode when the list changes.
                    items(episodes, key = { it.id }) { ep ->
                        val focus = epFocusMap[ep.id]
                        val cardFocused = remember { mutableStateOf(false) }
                        val watched = isWatched(progressMap, ep)
                        val progress = getProgress(progressMap, ep)
                        // The focus requester and focus listener sit before clickable, so they
                        // follow the focus that clickable makes possible. The padding comes after
                        // the border, so the border outlines the whole row.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(if (focus != null) Modifier.focusRequester(focus.cardReq) else Modifier)
                                .onFocusChanged { cardFocused.value = it.isFocused }
                                .then(
                                    if (cardFocused.value) Modifier.border(2.dp, Color(0xFF00BCD4), RoundedCornerShape(8.dp))
                                    else Modifier
                                )
                                .onKeyEvent keys@{ event ->
                                    if (!isTv || event.type != KeyEventType.KeyDown) return@keys false
                                    // Moving up from the first episode returns focus to the back button
                                    if (event.key == Key.DirectionUp && episodes.firstOrNull()?.id == ep.id) {
                                        backFocusRequester.requestFocus(); true
                                    } else false
                                }
                                .clickable { onPlayEpisode(mediaId, seasonNum, ep.episodeNumber ?: 0, ep.id) }
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "${ep.episodeNumber}. ${ep.title}",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyLarge
                            )
                            // The percent is shown only for partly watched episodes, and toInt
                            // truncates it: 0.456 shows as "45%". At 0.9 or more the episode
                            // counts as watched, so no percent is shown.
                            if (!watched && progress > 0.0) {
                                Text("${(progress * 100).toInt()}%", modifier = Modifier.padding(horizontal = 8.dp))
                            }
                            TextButton(
                                onClick = { toggleWatched(scope, app, progressMap, ep) },
                                modifier = if (focus != null) Modifier.focusRequester(focus.toggleReq) else Modifier
                            ) {
                                Text(if (watched) "Watched" else "Mark watched")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * An episode without a mediaId can never be watched, because it has no key in the map.
 */
private fun isWatched(progressMap: MutableState<Map<String, Double>>, ep: EpisodeItem): Boolean {
    val mid = ep.mediaId ?: return false
    val key = mid.toString()
    return (progressMap.value[key] ?: 0.0) >= 0.9
}

/**
 * Returns the stored fraction, or 0.0 when the episode has no mediaId or no entry.
 */
private fun getProgress(progressMap: MutableState<Map<String, Double>>, ep: EpisodeItem): Double {
    val mid = ep.mediaId ?: return 0.0
    val key = mid.toString()
    return progressMap.value[key] ?: 0.0
}

/**
 * Runs in the background and does nothing for episodes without a mediaId. The server is written
 * first, and the local map changes only if that call returns. Any exception is swallowed, which
 * leaves the displayed state unchanged.
 */
private fun toggleWatched(scope: CoroutineScope, app: VaultStreamApplication, progressMap: MutableState<Map<String, Double>>, ep: EpisodeItem) {
    val mid = ep.mediaId ?: return
    scope.launch {
        try {
            if (isWatched(progressMap, ep)) {
                // Sends 0.0 and 0.0, then removes the key locally so the episode shows neither a
                // percent nor "Watched".
                app.apiClient.api.putPlaybackPosition(mid, PositionRequest(0.0, 0.0))
                // A new map is assigned, rather than the old one changed in place, so the state
                // holder sees a new value and recomposes.
                val updated = progressMap.value.toMutableMap()
                updated.remove(mid.toString())
                progressMap.value = updated
            } else {
                // Sends 999999.0 and 1000000.0, then records 0.999 locally, which is above the 0.9
                // threshold, so the row turns to "Watched" at once.
                app.apiClient.api.putPlaybackPosition(mid, PositionRequest(999999.0, 1000000.0))
                val updated = progressMap.value.toMutableMap()
                updated[mid.toString()] = 0.999
                progressMap.value = updated
            }
        } catch (_: Exception) {}
    }
}
