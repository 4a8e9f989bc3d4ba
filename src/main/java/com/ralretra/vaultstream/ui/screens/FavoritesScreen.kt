/*
 * Loads the user's favourites once per visit, shows them as rows with a heart button, and writes a
 * type summary of the loaded list to app.favoritesPreferences. Three states drive the body:
 * loading until the fetch ends either way, then an error message, the empty text or the list. Each
 * row keeps its own favourited and busy flags in composition, so a heart tap changes only that row
 * and the list itself is never refetched or filtered here.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.MediaCard
import com.ralretra.vaultstream.data.api.MediaSummary
import com.ralretra.vaultstream.data.api.VaultStreamItemType
import com.ralretra.vaultstream.ui.isTelevision
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

/**
 * The user's favourite movies and shows. The loaded list is stored in app.favoritesPreferences as
 * MediaSummary entries, which TvShowDetailContent reads to know a favourite's type. The heart on a
 * row removes the favourite and, tapped again, adds it back; the row stays until the next load.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(navController: NavController) {
    val app = LocalContext.current.applicationContext as VaultStreamApplication
    val isTv = isTelevision()
    val scope = rememberCoroutineScope()
    var favorites by remember { mutableStateOf<List<MediaCard>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the effect runs once each time the screen enters composition and does not
    // rerun on recomposition.
    LaunchedEffect(Unit) {
        try {
            val items = app.apiClient.api.getFavorites().items
            // The list is shown before the summaries are saved, so a slow save does not hold it
            // back.
            favorites = items
            val summaries = items.map {
                // Only contentType "tv" maps to TV, and any other value, null included, is stored
                // as MOVIE; for example "movie" gives MOVIE and "tv" gives TV.
                MediaSummary(it.id, if (it.contentType == "tv") VaultStreamItemType.TV else VaultStreamItemType.MOVIE)
            }
            // The whole stored list is replaced by the newly loaded one each time, so it matches
            // the last successful fetch.
            app.favoritesPreferences.saveAllContent(app.json.encodeToString(summaries))
        } catch (e: Exception) {
            // A failure in the fetch or in the save ends here, and the message falls back to
            // "Failed" when the exception has none.
            error = e.message ?: "Failed"
        } finally {
            // Done in finally so the spinner ends on both success and failure.
            loading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Favourites") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        when {
            // Loading is checked first, then the error, so an error only shows once the attempt
            // has finished.
            loading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            error != null -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                // The !! is needed because delegated state cannot be smart-cast; the branch guard
                // above has already checked it is not null.
                Text(error!!, color = MaterialTheme.colorScheme.error)
            }
            favorites.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No favourites yet", color = Color.White.copy(alpha = 0.7f))
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keying rows by id keeps each row's remembered heart state with its card.
                items(favorites, key = { it.id }) { card ->
                    val isFavorited = remember { mutableStateOf(true) }
                    // True from the tap until the toggle action finishes; while set, the button is
                    // disabled.
                    val isFavoriting = remember { mutableStateOf(false) }
                    MediaCardRow(card, isTv, navController) {
                        // isFavoriting is set before the launch so the button disables within the
                        // same frame and a second tap cannot start a second toggle.
                        IconButton(
                            onClick = {
                                isFavoriting.value = true
                                scope.launch { FavoriteToggleInRowAction(app, card.id, isFavorited, isFavoriting)() }
                            },
                            enabled = !isFavoriting.value,
                        ) {
                            // The icon follows isFavorited, which starts true because every loaded
                            // row is a favourite.
                            FavoriteIcon(isFavorited.value)
                        }
                    }
                }
            }
        }
    }
}
