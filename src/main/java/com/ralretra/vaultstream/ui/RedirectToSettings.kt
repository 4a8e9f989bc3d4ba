package com.ralretra.vaultstream.ui

import androidx.navigation.NavHostController
import com.ralretra.vaultstream.VaultStreamApplication

// Redirects to settings screen if not configured.
internal suspend fun redirectToSettings(app: VaultStreamApplication, navController: NavHostController) {
    val hasSettings = app.tokenStore.isConfigured()
    if (!hasSettings) {
        navController.navigate("settings") {
            popUpTo("home") { inclusive = true }
        }
    }
}
