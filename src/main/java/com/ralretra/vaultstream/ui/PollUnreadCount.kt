package com.ralretra.vaultstream.ui

import com.ralretra.vaultstream.VaultStreamApplication
import kotlinx.coroutines.delay

// Polls unread notification count every 5 minutes.
internal suspend fun pollUnreadCount(app: VaultStreamApplication) {
    val hasSettings = app.tokenStore.isConfigured()
    if (!hasSettings) return
    while (true) {
        app.refreshNotices()
        try {
            app.unreadCount.value = app.apiClient.api.getUnreadCount().count
        } catch (_: Exception) {
        }
        delay(5 * 60 * 1000L)
    }
}
