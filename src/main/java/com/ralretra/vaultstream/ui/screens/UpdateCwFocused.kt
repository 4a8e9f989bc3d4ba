package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState

/** Stores whether a continue-watching card has focus; its outline follows this state. */
internal fun updateCwFocused(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}
