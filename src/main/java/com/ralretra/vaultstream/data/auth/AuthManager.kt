package com.ralretra.vaultstream.data.auth

import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.KidLevelRequest

/**
 * Kid mode on the server: a level above 0 turns it on, level 0 turns it off and needs the
 * account's 6-digit OTP, which the server checks.
 */
class AuthManager(private val app: VaultStreamApplication) {
    suspend fun setKidMode(level: Int) {
        try {
            app.apiClient.api.setKidLevel(KidLevelRequest(level, ""))
        } catch (e: Exception) {
            app.addPlayerLog("Kid mode sync failed: ${e.message}")
        }
    }

    suspend fun validateOtp(pin: String): Result<Unit> = try {
        val resp = app.apiClient.api.setKidLevel(KidLevelRequest(0, pin))
        if (resp.status == "ok") Result.success(Unit)
        else Result.failure(Exception(resp.message ?: "Invalid OTP"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Takes the kid level that the server holds for this account. */
    suspend fun syncRoleFromServer() {
        val level = try {
            app.apiClient.api.getKidLevel().kidModeLevel
        } catch (_: Exception) {
            return
        } ?: return
        if (level > 0) app.enableKidMode(level) else app.disableKidMode()
    }
}
