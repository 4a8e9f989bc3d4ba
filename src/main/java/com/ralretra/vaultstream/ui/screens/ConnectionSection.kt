/*
 * Renders a connection panel showing the stored server URL, a fixed app version and, once known,
 * the version the server reports, with a button that runs the connection test. The button launches
 * testConnection in the caller's scope, which writes into the same serverVersion and log states
 * passed in here, so a successful test makes the server version line appear on recomposition.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.VersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ConnectionSection(scope: CoroutineScope, app: VaultStreamApplication, serverVersion: MutableState<VersionInfo?>, log: MutableState<List<String>>) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Connection", style = MaterialTheme.typography.titleMedium)
        Spacer(modifier = Modifier.height(8.dp))
        Text("Server: ${app.tokenStore.serverUrl}", fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        Text("App version: 1.0.5", fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        // Drawn only while serverVersion is non-null, so the line stays hidden until a test
        // succeeds.
        serverVersion.value?.let { Text("Server version: ${it.version}", fontSize = 12.sp, fontFamily = FontFamily.Monospace) }
        Spacer(modifier = Modifier.height(8.dp))
        // Each click starts a new coroutine without cancelling earlier ones.
        Button(onClick = { scope.launch { testConnection(app, log, serverVersion) } }) { Text("Test Connection") }
    }
}
