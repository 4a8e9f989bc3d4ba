package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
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

    LaunchedEffect(Unit) {
        try {
            val items = app.apiClient.api.getFavorites().items
            favorites = items
            val summaries = items.map {
                MediaSummary(it.id, if (it.contentType == "tv") VaultStreamItemType.TV else VaultStreamItemType.MOVIE)
            }
            app.favoritesPreferences.saveAllContent(app.json.encodeToString(summaries))
        } catch (e: Exception) {
            error = e.message ?: "Failed"
        } finally {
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
            loading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            error != null -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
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
                items(favorites, key = { it.id }) { card ->
                    val isFavorited = remember { mutableStateOf(true) }
                    val isFavoriting = remember { mutableStateOf(false) }
                    var focused by remember { mutableStateOf(false) }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .onFocusChanged { focused = it.isFocused }
                            .then(
                                if (isTv && focused) Modifier.border(2.dp, Color(0xFF00BCD4), RoundedCornerShape(8.dp))
                                else Modifier
                            )
                            .clickable { navController.navigate(if (card.contentType == "tv") "tv/${card.id}" else "movie/${card.id}") }
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        AsyncImage(
                            model = card.posterUrl,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(width = 48.dp, height = 72.dp).clip(RoundedCornerShape(4.dp)),
                        )
                        Column(Modifier.weight(1f)) {
                            Text(card.title, color = Color.White, style = MaterialTheme.typography.bodyLarge)
                            Text(
                                listOfNotNull(card.year?.toString(), if (card.contentType == "tv") "TV" else "Movie").joinToString(" · "),
                                color = Color.White.copy(alpha = 0.6f),
                                fontSize = 13.sp,
                            )
                        }
                        IconButton(
                            onClick = {
                                isFavoriting.value = true
                                scope.launch { FavoriteToggleInRowAction(app, card.id, isFavorited, isFavoriting)() }
                            },
                            enabled = !isFavoriting.value,
                        ) {
                            FavoriteIcon(isFavorited.value)
                        }
                    }
                }
            }
        }
    }
}
