/*
 * Checks the server once when the screen opens and shows its health, its clock and how its
 * published app version compares with this build. A single LaunchedEffect fills health, then
 * version, and a failure in either sets error; the Column reads all three states and draws each
 * section only when its value is present. A server version code above 291 adds a button to the
 * update route.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.AppVersionInfo
import com.ralretra.vaultstream.data.api.HealthResponse

/**
 * Whether the server answers (its health and clock) and how the server's app version compares
 * with this build (1.0.5, version code 291); a newer version leads to the update screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceStatusScreen(navController: NavController) {
    val app = LocalContext.current.applicationContext as VaultStreamApplication
    var health by remember { mutableStateOf<HealthResponse?>(null) }
    var version by remember { mutableStateOf<AppVersionInfo?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Runs once per visit. The two calls are sequential in one try, so if getHealth throws the
    // version is never fetched, and if only getAppVersion throws the health section and the error
    // text both show.
    LaunchedEffect(Unit) {
        try {
            health = app.apiClient.api.getHealth()
            version = app.apiClient.api.getAppVersion()
        } catch (e: Exception) {
            error = e.message ?: "Server unreachable"
        }
    }

    Scaffold(
        containerColor = Color(0xFF0D0D12),
        topBar = {
            TopAppBar(
                title = { Text("Service Status") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Server", style = MaterialTheme.typography.titleMedium, color = Color.White)
            // Nothing is drawn under Server until the health call returns or fails.
            health?.let {
                // ok picks both the word and its colour: green for online, red otherwise.
                Text(
                    if (it.ok) "Online" else "Not healthy",
                    color = if (it.ok) Color(0xFF4CAF50) else Color(0xFFF44336),
                )
                Text("Server time: ${it.serverTime}", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
            }
            error?.let { Text("Unreachable: $it", color = Color(0xFFF44336)) }

            Text("App version", style = MaterialTheme.typography.titleMedium, color = Color.White)
            // Hard-coded text; it has to change together with the 291 in the comparison below when
            // the build number changes.
            Text("This app: 1.0.5 (291)", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
            version?.let { v ->
                Text("Server: ${v.version} (${v.versionCode})", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
                // 291 is the version code of this build
                if (v.versionCode > 291) {
                    // For example a server code of 292 shows this; 291 or lower falls to Up to
                    // date.
                    Text("A newer version is available", color = Color(0xFF00BCD4))
                    // launchSingleTop keeps a second tap from stacking another update screen when
                    // one is already on top.
                    Button(onClick = { navController.navigate("update") { launchSingleTop = true } }) { Text("Go to update") }
                } else {
                    Text("Up to date", color = Color(0xFF4CAF50))
                }
            }
        }
    }
}
