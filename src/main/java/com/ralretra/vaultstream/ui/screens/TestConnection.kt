/*
 * Runs one connection check and reports it through the shared Compose states that
 * ConnectionSection displays.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.VersionInfo

// Fetches the server version, stores it and logs the outcome.
suspend fun testConnection(app: VaultStreamApplication, log: MutableState<List<String>>, serverVersion: MutableState<VersionInfo?>) {
    addLog(log, "Testing connection...")
    try {
        val api = app.apiClient.api
        val v = api.getVersion()
        // Set only on success, so a failed test keeps the last known version.
        serverVersion.value = v
        addLog(log, "OK: server v${v.version}")
    } catch (e: Exception) {
        // A null exception message prints as "FAIL: null".
        addLog(log, "FAIL: ${e.message}")
    }
}
