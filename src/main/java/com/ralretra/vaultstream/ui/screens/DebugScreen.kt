/*
 * Builds the debug screen from an app-wide player log plus a log and server version that exist
 * only while this screen is shown. The player log is copied once on entry, and after that a
 * listener installed by the DisposableEffect appends each new event until the screen leaves. Four
 * sections share these states inside one scrolling column, and the screen's own log list is passed
 * to the connection, log and player-log sections.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.VersionInfo

/**
 * Debug panel: token status, a connection test against the configured server, this screen's own
 * log and the player log, which follows new player events while the screen is shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DebugScreen(navController: NavController) {
    val context = LocalContext.current
    val app = context.applicationContext as VaultStreamApplication
    val scope = rememberCoroutineScope()
    // Starts empty on every visit; new lines arrive as a whole new list so the sections recompose.
    val log = remember { mutableStateOf<List<String>>(emptyList()) }
    // null until ConnectionSection has a version to show; it is held here so it survives
    // recomposition.
    val serverVersion = remember { mutableStateOf<VersionInfo?>(null) }
    // The snapshot is taken inside synchronized(app.playerLog) and copied with toList, so later
    // changes to the app's log do not touch this state.
    val playerLogLines = remember { mutableStateOf(synchronized(app.playerLog) { app.playerLog.toList() }) }

    // New player events are appended while the screen is shown; the listener is cleared on leave.
    DisposableEffect(app) {
        // Each event assigns a new list, the old lines plus msg, which is what makes Compose
        // notice the change.
        app.setPlayerLogListener { msg -> playerLogLines.value = playerLogLines.value + msg }
        // Returned as the effect's disposal result, which Compose runs when the screen leaves
        // composition or app changes.
        PlayerLogListenerDisposer(app)
    }

    Scaffold(
        containerColor = Color(0xFF0D0D12),
        contentColor = MaterialTheme.colorScheme.onBackground,
        topBar = {
            TopAppBar(
                title = { Text("Debug") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // Sections appear top to bottom in this call order.
            with(DebugScreenContent(app)) { Content() }
            ConnectionSection(scope, app, serverVersion, log)
            DebugLogContent(context, log)
            DebugScreenPlayerLog(app, context, log, playerLogLines).Content()
        }
    }
}
