/*
 * Runs a four-step request flow from one integer, step, which picks what the screen and the dialog
 * show. All state is remembered here, and the needed MutableState holders are passed to the
 * suspend helpers searchTmdbTitles, checkLibraryForItem and submitRequestItem, launched in the
 * screen's scope. Library status has two sources: libStatus, a per-result map handed to the search
 * helper and keyed by the TMDB id as a string, and confirmLibStatus, a single check started when a
 * result is picked, which wins when present. The dialog is drawn outside the Scaffold, only at
 * step 3 with a selection and no check running.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.CheckLibraryResponse
import com.ralretra.vaultstream.data.api.TmdbSearchResult
import kotlinx.coroutines.launch

/**
 * Requests a title that the library lacks. Step 1 chooses movie or TV; step 2 searches (each result
 * shows its library status) and takes an optional note; step 3 is the confirm dialog for the
 * selected result, opened once its library check is done; step 4 says the request was sent. A
 * refusal closes the dialog and shows the server's message above the results.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RequestScreen(navController: NavController) {
    // The application must be VaultStreamApplication, or the cast throws on first composition.
    val app = LocalContext.current.applicationContext as VaultStreamApplication
    // Jobs launched here are cancelled when the screen leaves composition, for example after Back.
    val scope = rememberCoroutineScope()

    // Only the step 1 buttons set it, to "movie" or "tv".
    val requestType = remember { mutableStateOf("movie") }
    val requestNote = remember { mutableStateOf("") }
    // 1 picks the type, 2 searches, 3 is the search screen with the confirm dialog over it, 4 says
    // the request was sent.
    val step = remember { mutableIntStateOf(1) }
    // An empty string means no error, and the screen then shows none.
    val submitError = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    // Keyed by tmdbId.toString(), the same form the row and dialog lookups use.
    val libStatus = remember { mutableStateOf<Map<String, CheckLibraryResponse>>(emptyMap()) }
    // Cleared on each selection, so the answer for a previous item never reaches the dialog.
    val confirmLibStatus = remember { mutableStateOf<CheckLibraryResponse?>(null) }
    // While true the dialog stays closed and the search screen shows "Checking library…".
    val checkingLib = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val searchResults = remember { mutableStateOf<List<TmdbSearchResult>>(emptyList()) }
    val searchError = remember { mutableStateOf("") }
    val searching = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<TmdbSearchResult?>(null) }

    val onSearch = {
        // An empty query sends nothing.
        if (searchQuery.value.isNotBlank() && !searching.value) {
            // Set before the launch, so a second tap is refused by the guard above; clearing
            // searchError hides the last failure during the new search.
            searching.value = true
            searchError.value = ""
            scope.launch { searchTmdbTitles(app, searchQuery, requestType, searchResults, libStatus, searchError, searching) }
        }
    }
    // Clears the old check and error, moves to step 3 and starts the check; the dialog waits until
    // checkingLib is false again.
    val onSelect: (TmdbSearchResult) -> Unit = { item ->
        selected.value = item
        confirmLibStatus.value = null
        submitError.value = ""
        checkingLib.value = true
        step.intValue = 3
        scope.launch { checkLibraryForItem(app, item, requestType, confirmLibStatus, checkingLib) }
    }
    // Back to the results with the query, results and note kept.
    val onDismiss = {
        selected.value = null
        step.intValue = 2
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Request a title") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF0D0D12))
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Steps 2 and 3 share the else branch, so the results stay visible behind the dialog.
            when (step.intValue) {
                1 -> {
                    Text("What would you like to request?", color = Color.White, style = MaterialTheme.typography.titleMedium)
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Picking a type clears the results and statuses of the other type; the
                        // query and note are kept.
                        listOf("movie" to "Movie", "tv" to "TV show").forEach { (type, label) ->
                            Button(onClick = {
                                requestType.value = type
                                searchResults.value = emptyList()
                                libStatus.value = emptyMap()
                                step.intValue = 2
                            }) { Text(label) }
                        }
                    }
                }
                4 -> {
                    Text("Request sent", color = Color.White, style = MaterialTheme.typography.titleMedium)
                    // selected is still set at this step, so the text names the requested title.
                    Text(
                        "${selected.value?.title} was requested. Staff answers show under Support.",
                        color = Color.White.copy(alpha = 0.7f),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Resets selection, note, query and results; libStatus is left, since the
                        // step 1 type buttons clear it.
                        Button(onClick = {
                            selected.value = null
                            requestNote.value = ""
                            searchQuery.value = ""
                            searchResults.value = emptyList()
                            step.intValue = 1
                        }) { Text("Request another") }
                        // Leaves the screen; every remembered state goes with it.
                        OutlinedButton(onClick = { navController.popBackStack() }) { Text("Done") }
                    }
                }
                else -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            if (requestType.value == "tv") "TV shows" else "Movies",
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(top = 10.dp),
                        )
                        // Only goes back a step; the results are cleared once a type is picked
                        // again.
                        TextButton(onClick = { step.intValue = 1 }) { Text("Change") }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = searchQuery.value,
                            onValueChange = { searchQuery.value = it },
                            label = { Text("Title") },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                        // Enabled under the same rule that onSearch checks.
                        Button(onClick = onSearch, enabled = searchQuery.value.isNotBlank() && !searching.value, modifier = Modifier.padding(top = 8.dp)) {
                            Text(if (searching.value) "Searching…" else "Search")
                        }
                    }
                    // Kept across searches, shown in the dialog and passed to the submit helper.
                    OutlinedTextField(
                        value = requestNote.value,
                        onValueChange = { requestNote.value = it },
                        label = { Text("Note for staff (optional)") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    if (searchError.value.isNotEmpty()) Text(searchError.value, color = Color(0xFFF44336))
                    // submitError is cleared on each new selection and on each submit.
                    if (submitError.value.isNotEmpty()) Text(submitError.value, color = Color(0xFFF44336))
                    if (checkingLib.value) Text("Checking library…", color = Color.White.copy(alpha = 0.7f))
                    // Read here rather than inside a row, so a status that arrives while the rows
                    // are first composed still reaches them.
                    val statuses = libStatus.value
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A result with no entry in statuses is shown as not in the library.
                        items(searchResults.value, key = { it.tmdbId }) { item ->
                            SearchResultRow(item, statuses[item.tmdbId.toString()]?.inLibrary == true, SelectSearchResultAction(onSelect, item))
                        }
                    }
                }
            }
        }
    }

    // A stable local, so the dialog and the submit lambda share the selection read in this
    // composition.
    val item = selected.value
    if (step.intValue == 3 && item != null && !checkingLib.value) {
        // The fresh check wins; while confirmLibStatus is null the search map decides, and a
        // missing entry means not in the library.
        val inLibrary = confirmLibStatus.value?.inLibrary ?: (libStatus.value[item.tmdbId.toString()]?.inLibrary == true)
        requestConfirmStep(
            item,
            confirmLibStatus.value,
            inLibrary,
            requestType.value,
            onSelect,
            submitting.value,
            requestNote.value,
            {
                // Disables the dialog's confirm button, which then reads "Submitting…".
                submitting.value = true
                submitError.value = ""
                scope.launch {
                    submitRequestItem(app, item, requestType, requestNote, step, submitError, submitting)
                    // On a refusal the dialog closes so the message shows on the screen.
                    if (step.intValue != 4) step.intValue = 2
                }
            },
            onDismiss,
        )
    }
}

/** One search result: title, year and whether the library already has it; cyan border on focus. */
@Composable
private fun SearchResultRow(item: TmdbSearchResult, inLibrary: Boolean, onClick: () -> Unit) {
    // Unlike the library cards, this border is drawn on focus whatever the device.
    val focused = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focused.value = it.isFocused }
            .then(if (focused.value) Modifier.border(2.dp, Color(0xFF00BCD4), RoundedCornerShape(8.dp)) else Modifier)
            .background(Color(0xFF1A1A2E), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        // Shows "title (year)" when year is set, else the title alone.
        Text(item.title + (item.year?.let { " ($it)" } ?: ""), color = Color.White)
        if (inLibrary) Text("In library", color = Color(0xFFFFC107), fontSize = 12.sp)
        // At most two lines of overview, and none when it is empty.
        if (item.overview.isNotEmpty()) Text(item.overview, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 2)
    }
}
