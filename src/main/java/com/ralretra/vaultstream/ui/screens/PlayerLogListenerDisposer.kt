/*
 * When Compose disposes this effect result, it clears the application's player log listener by
 * passing null.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.ralretra.vaultstream.VaultStreamApplication

internal class PlayerLogListenerDisposer(private val app: VaultStreamApplication) : DisposableEffectResult {
    override fun dispose() { app.setPlayerLogListener(null) }
}
