package com.ralretra.vaultstream.data.auth

import android.content.Context
import com.ralretra.vaultstream.VaultStreamApplication

/**
 * Gives the device back to the account once kid mode has been lifted.
 */
class LinkManager(private val app: VaultStreamApplication) {
    /**
     * When the server confirms that the account has no kid level any more, the kid level that
     * the device kept is cleared, so the next kid mode starts from the default. Returns whether
     * the device was reclaimed.
     */
    suspend fun tryReclaimDeviceIfConfirmed(): Boolean {
        val level = try {
            app.apiClient.api.getKidLevel().kidModeLevel ?: 0
        } catch (_: Exception) {
            return false
        }
        if (level != 0) return false
        app.getSharedPreferences("vaultstream", Context.MODE_PRIVATE)
            .edit().remove("kid_mode_level").apply()
        app.kidModeLevel.intValue = 1
        return true
    }
}
