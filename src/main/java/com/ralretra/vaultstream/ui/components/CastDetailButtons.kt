/*
 * Keeps local UI state for the device picker and for the last cast result, plus one interaction
 * source per button to track focus. Play looks up the cast session only at click time. With no
 * session it calls onPlay at once; with a session it launches a coroutine in the composition's
 * scope that awaits loadOnCastSession and writes a status line below the buttons. The picker
 * dialog is composed outside the Column while showPicker is true.
 */
package com.ralretra.vaultstream.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.cast.CastDevicePickerDialog
import com.ralretra.vaultstream.cast.loadOnCastSession
import kotlinx.coroutines.launch

/**
 * Play and Cast buttons of a detail screen. Play hands [route] to [onPlay], unless a cast session
 * is running: then the title is loaded onto the receiver instead. Cast opens the device picker.
 * On TV the focused button is outlined in cyan.
 */
@Composable
fun CastDetailButtons(
    app: VaultStreamApplication,
    isTv: Boolean,
    mediaId: Int,
    posterUrl: String?,
    route: String,
    onPlay: (String) -> Unit,
) {
    // This scope belongs to this composable, so a cast load still running when the buttons leave
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    var showPicker by remember { mutableStateOf(false) }
    // What the last cast load gave: the title now playing on the receiver, or the error.
    var castStatus by remember { mutableStateOf<String?>(null) }
    // Each button needs its own source, so focus on one never outlines the other.
    val playInteraction = remember { MutableInteractionSource() }
    val playFocused by playInteraction.collectIsFocusedAsState()
    val castInteraction = remember { MutableInteractionSource() }
    val castFocused by castInteraction.collectIsFocusedAsState()
    val cyan = Color(0xFF00BCD4)

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Weight 1f makes Play take the row's remaining width, while Cast keeps its natural
            // width.
            Button(
                onClick = {
                    // Read at click time: a session started after composition is still used.
                    val session = app.castContext?.sessionManager?.currentCastSession
                    if (session == null) {
                        onPlay(route)
                    } else {
                        scope.launch {
                            // Each press replaces castStatus, so only the latest outcome shows.
                            // Any exception from the load becomes the "Cast failed" text instead
                            // of escaping the coroutine.
                            castStatus = try {
                                "Casting: ${loadOnCastSession(app, session, mediaId, posterUrl)}"
                            } catch (e: Exception) {
                                "Cast failed: ${e.message}"
                            }
                        }
                    }
                },
                modifier = Modifier.weight(1f),
                interactionSource = playInteraction,
                border = if (isTv && playFocused) BorderStroke(2.dp, cyan) else null,
            ) {
                Text("▶ Play", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // Cast always has a border: 2 dp cyan when focused on TV, otherwise 1 dp white at 40%
            // alpha. Play gets a border only when it is focused on TV.
            OutlinedButton(
                onClick = { showPicker = true },
                interactionSource = castInteraction,
                border = BorderStroke(if (isTv && castFocused) 2.dp else 1.dp, if (isTv && castFocused) cyan else Color.White.copy(alpha = 0.4f)),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
            ) {
                Text("📺 Cast", fontSize = 14.sp)
            }
        }
        // The status line appears only after the first cast attempt from this screen.
        castStatus?.let { Text(it, color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp) }
    }

    // The picker's dismiss callback is the only code that sets showPicker back to false.
    if (showPicker) {
        CastDevicePickerDialog(app) { showPicker = false }
    }
}
