package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Appends a line to a screen's own log; a new list is assigned so the screen recomposes.
 */
fun addLog(log: MutableState<List<String>>, msg: String) {
    log.value = log.value + msg
}

@JvmName("addLogTo")
fun MutableState<List<String>>.addLog(msg: String) = addLog(this, msg)
