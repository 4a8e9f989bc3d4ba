/*
 * Acts as a key predicate that returns true for LEFT or RIGHT D-pad down actions, checked on the
 * underlying Android event. Held keys repeat as down actions, so those repeats are consumed too.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.ui.input.key.KeyEvent

/**
 * Consumes LEFT/RIGHT D-pad key-down events; everything else passes through.
 */
internal object HorizontalDpadKeyFilter : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        if (nativeEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
        return when (nativeEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_LEFT,
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> true
            else -> false
        }
    }
}
