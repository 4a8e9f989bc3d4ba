package com.ralretra.vaultstream.ui.screens

import androidx.compose.ui.input.key.KeyEvent

/**
 * Consumes LEFT/RIGHT D-pad key-down events; everything else passes through.
 */
internal object HorizontalDpadKeyFilter : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val ne = event.nativeKeyEvent
        // Only key-down is consumed. The matching key-up returns false and passes through.
        if (ne.action != android.view.KeyEvent.ACTION_DOWN) return false
        return when (ne.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_LEFT,
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> true
            else -> false
        }
    }
}
