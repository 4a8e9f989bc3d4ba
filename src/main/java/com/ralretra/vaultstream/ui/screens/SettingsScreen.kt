/*
 * Lets the user activate the device against a server, choose a subtitle language, and open the
 * other settings screens. Activation writes the server address to tokenStore, posts the trimmed
 * code, and on a token with status ok saves it and restarts navigation at home; any other answer
 * or exception leaves a message under the button. The subtitle choice is written straight to the
 * private vaultstream SharedPreferences under subtitle_lang on each chip tap. The route list at
 * the end navigates by plain route strings, with the support label carrying the unread count.
 */
package com.ralretra.vaultstream.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import kotlinx.coroutines.launch

/** Subtitle choices: none, or a language the server's subtitles come in. */
private val SUBTITLE_LANGUAGES = listOf("none" to "None", "en" to "English", "es" to "Spanish")

/**
 * Activation (server address and code), the subtitle language the player reads, and the ways to
 * the screens that only Settings reaches.
 */
@Composable
fun SettingsScreen(navController: NavController) {
    val context = LocalContext.current
    val app = context.applicationContext as VaultStreamApplication
    // Opened once and reused across recompositions by remember.
    val prefs = remember { context.getSharedPreferences("vaultstream", Context.MODE_PRIVATE) }
    val scope = rememberCoroutineScope()

    // Starts from the stored address so an activated device shows what it uses; code always starts
    // empty.
    var serverUrl by remember { mutableStateOf(app.tokenStore.serverUrl) }
    var code by remember { mutableStateOf("") }
    var activating by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // Falls back to none when the key has never been written.
    var subtitleLang by remember { mutableStateOf(prefs.getString("subtitle_lang", "none") ?: "none") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Settings", style = MaterialTheme.typography.headlineSmall, color = Color.White)

        Text("Activation", style = MaterialTheme.typography.titleMedium, color = Color.White)
        Text(
            if (app.tokenStore.isConfigured()) "This device is activated." else "Enter the server address and your activation code.",
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 13.sp,
        )
        OutlinedTextField(
            value = serverUrl,
            onValueChange = { serverUrl = it },
            label = { Text("Server address") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text("Activation code") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Disabled while a request runs and while either field is blank, so one tap sends one
        // request.
        Button(
            onClick = {
                activating = true
                message = null
                scope.launch {
                    try {
                        // Stored before the call and left stored even when activation fails.
                        app.tokenStore.serverUrl = serverUrl
                        val resp = app.apiClient.api.activate(mapOf("code" to code.trim()))
                        val token = resp.token
                        // Both checks are needed: status ok without a token, or a token with
                        // another status, counts as failure.
                        if (resp.status == "ok" && token != null) {
                            app.tokenStore.saveToken(token)
                            // Popping up to the graph itself, inclusive, clears the whole back
                            // stack so Back from home does not return to Settings.
                            navController.navigate("home") { popUpTo(navController.graph.id) { inclusive = true } }
                        } else {
                            // The server's own message wins; the generic text is used only when it
                            // sends none.
                            message = resp.message ?: "Activation failed"
                        }
                    } catch (e: Exception) {
                        message = "Activation failed: ${e.message}"
                    }
                    // Reached after success, failure and a caught exception alike, so the button
                    // is enabled again in every case.
                    activating = false
                }
            },
            enabled = !activating && code.isNotBlank() && serverUrl.isNotBlank(),
        ) { Text(if (activating) "Activating…" else "Activate") }
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
        Text("Subtitles", style = MaterialTheme.typography.titleMedium, color = Color.White)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tapping a chip updates the screen at once and saves the code with apply, which
            // writes in the background.
            SUBTITLE_LANGUAGES.forEach { (lang, label) ->
                FilterChip(
                    selected = subtitleLang == lang,
                    onClick = {
                        subtitleLang = lang
                        prefs.edit().putString("subtitle_lang", lang).apply()
                    },
                    label = { Text(label) },
                )
            }
        }

        HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
        // Read during composition; for example 3 unread gives the label Support (3 new), and 0
        // gives plain Support.
        val unread = app.unreadCount.value
        listOf(
            "status" to "Service status",
            "update" to "App update",
            "request" to "Request a title",
            "support" to if (unread > 0) "Support ($unread new)" else "Support",
            "debug" to "Debug",
        ).forEach { (route, label) ->
            OutlinedButton(onClick = { navController.navigate(route) }, modifier = Modifier.fillMaxWidth()) { Text(label) }
        }
    }
}
