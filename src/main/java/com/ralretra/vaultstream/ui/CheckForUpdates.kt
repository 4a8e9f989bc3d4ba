package com.ralretra.vaultstream.ui

import androidx.navigation.NavHostController
import com.ralretra.vaultstream.VaultStreamApplication

// Checks for app updates and opens the update screen when one is required or available.
internal suspend fun checkForUpdates(app: VaultStreamApplication, updateViewModel: com.ralretra.vaultstream.ui.screens.UpdateViewModel, navController: NavHostController) {
    val hasSettings = app.tokenStore.isConfigured()
    if (!hasSettings) return
    updateViewModel.checkForUpdateAsync()
    if (updateViewModel.updateRequired) {
        navController.navigate("update") {
            popUpTo("home") { inclusive = true }
        }
    } else if (updateViewModel.updateAvailable) {
        navController.navigate("update")
    }
}
