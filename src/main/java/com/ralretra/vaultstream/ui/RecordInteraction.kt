package com.ralretra.vaultstream.ui

import androidx.compose.runtime.MutableState

// Records current timestamp as last interaction time.
internal suspend fun recordInteraction(lastInteraction: MutableState<Long>) {
    lastInteraction.value = System.currentTimeMillis()
}
