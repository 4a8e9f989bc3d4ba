package com.ralretra.vaultstream.ui

import androidx.compose.runtime.MutableState
import com.ralretra.vaultstream.VaultStreamApplication

// Checks subscription status once to detect expiration.
internal suspend fun pollSubscription(app: VaultStreamApplication, subscriptionExpired: MutableState<Boolean>) {
    val hasSettings = app.tokenStore.isConfigured()
    if (!hasSettings) return
    val sub = try { app.apiClient.api.getSubscription() } catch (_: Exception) { return }
    try {
        subscriptionExpired.value = sub.daysRemaining == 0 && sub.status != "unlimited"
    } catch (_: Exception) {
    }
}
