/*
 * Runs a title search against the server and lists the movies and shows it returns. Typing only
 * edits query; submit copies the trimmed text into submitted and bumps submits, and the
 * LaunchedEffect keyed on submits sends the request, so pressing Search twice on the same text
 * searches twice. The request sets searching, error and results in turn, and the when block below
 * picks one of spinner, error text, "No results" or the list from that state. Each result row is
 * drawn by MediaCardRow, which gets the navController and the TV flag.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.MediaCard
import com.ralretra.vaultstream.ui.isTelevision

/**
 * Searches the library by title. The query is sent only when it is submitted and not blank; the
 * movies and shows found are listed with poster, title and year, and a result opens its detail.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(navController: NavController) {
    val app = LocalContext.current.applicationContext as VaultStreamApplication
    val isTv = isTelevision()
    // query survives rotation through rememberSaveable, while results, searching and error use
    // plain remember and start over when the screen is composed afresh.
    var query by rememberSaveable { mutableStateOf("") }
    // The query last sent and a count of submits; both outlive a visit to a result's detail, so
    // coming back sends the search again and the list returns.
    var submitted by rememberSaveable { mutableStateOf("") }
    var submits by rememberSaveable { mutableIntStateOf(0) }
    // null until a search has come back, so "No results" shows only after one.
    var results by remember { mutableStateOf<List<MediaCard>?>(null) }
    var searching by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on the counter, not the text, so the effect restarts on each submit and also on first
    // composition, where an empty submitted skips the call. If a new submit arrives mid-request,
    // Compose cancels the running coroutine and starts a fresh one.
    LaunchedEffect(submits) {
        if (submitted.isNotEmpty()) {
            searching = true
            error = null
            try {
                val resp = app.apiClient.api.search(submitted)
                // Movies come first, then shows, each in the order the server sent its list.
                results = resp.movies + resp.tv
            } catch (e: Exception) {
                // Earlier results stay in results on failure, but the error branch below is
                // checked first so they are hidden.
                error = e.message ?: "Search failed"
            } finally {
                searching = false
            }
        }
    }
    // A blank query sends nothing.
    val submit: () -> Unit = {
        if (query.isNotBlank()) {
            // Trimmed before sending, so "  Dune " is searched as "Dune"; the field itself keeps
            // the spaces.
            submitted = query.trim()
            submits++
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Search") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The keyboard's Search action and the button both go through submit, so the blank
                // check applies to both.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text("Title") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { submit() }),
                    modifier = Modifier.weight(1f),
                )
                Button(onClick = submit) { Text("Search") }
            }
            when {
                // Order matters: a running search hides both an old error and old results, and an
                // error hides results.
                searching -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                error != null -> Text(error!!, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 16.dp))
                // Only an empty list that came back from a search shows this; before the first
                // search results is null and falls to the empty LazyColumn below.
                results?.isEmpty() == true -> Text(
                    "No results",
                    color = Color.White.copy(alpha = 0.7f),
                    modifier = Modifier.padding(top = 16.dp),
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keys must be unique within the LazyColumn; adding contentType keeps a movie
                    // and a show with the same id, such as movie/12 and tv/12, apart.
                    items(results.orEmpty(), key = { "${it.contentType}/${it.id}" }) { card ->
                        MediaCardRow(card, isTv, navController)
                    }
                }
            }
        }
    }
}
