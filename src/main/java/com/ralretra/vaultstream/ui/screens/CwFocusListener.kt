/*
 * Forwards each focus change to updateCwFocused, passing the held state and whether the target is
 * now focused.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class CwFocusListener(
    private val cwFocused: MutableState<Boolean>,
) : Function1<FocusState, Unit> {
    override fun invoke(focusState: FocusState) {
        updateCwFocused(cwFocused, focusState.isFocused)
    }
}
