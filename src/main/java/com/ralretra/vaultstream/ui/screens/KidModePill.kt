/*
 * Shows a small focusable, clickable Kid Mode pill whose three-block mark is colored and lettered
 * when app.kidModeActive is true and dimmed otherwise, and opens a dialog for the opposite action
 * on click. The click fixes dialogMode to "enable" or "disable" and sets showDialog, and one
 * when-branch then renders the matching AlertDialog. Enable applies the current kidModeLevel
 * locally and then sends it to authManager in a coroutine. Disable asks for a six-digit code,
 * checks it with authManager.validateOtp, and only on success clears Kid Mode, calls linkManager
 * and resyncs the role.
 */
package com.ralretra.vaultstream.ui.screens

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.VaultStreamApplication
import kotlinx.coroutines.launch

/**
 * Active colors for the three blocks; BLOCK_CYAN also tints the pill background while active.
 */
private val BLOCK_CORAL = Color(0xFFFF6B6B)
private val BLOCK_CYAN = Color(0xFF00BCD4)
private val BLOCK_YELLOW = Color(0xFFFFD93D)
/**
 * One 20% white shade used for all three blocks while inactive.
 */
private val BLOCK_DIM = Color.White.copy(alpha = 0.2f)

/**
 * Kid Mode toggle pill — a three-block logo mark, colored when active and dimmed when inactive.
 * Clicking it opens a dialog to enable or disable Kid Mode.
 */
@Composable
fun KidModePill(
    app: VaultStreamApplication,
    isTv: Boolean = false,
) {
    // Read once per composition; the click handler, background and Canvas all use this same value.
    val kidModeActive = app.kidModeActive.value
    var showDialog by remember { mutableStateOf(false) }
    // Holds "enable" or "disable" after a click; while empty, or any other value, the when below
    // matches no branch and no dialog shows.
    var dialogMode by remember { mutableStateOf("") }
    // Set by onFocusChanged, which sits before focusable() in the chain so it observes that focus
    // target.
    var isFocused by remember { mutableStateOf(false) }

    // The Canvas is pillHeight wide and 0.85 of it tall, so 24.dp gives a 24 by 20.4 dp mark.
    val pillHeight = if (isTv) 28.dp else 24.dp

    Row(
        modifier = Modifier
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .background(
                when {
                    // Checked top-down: active and focused gives 0.3 cyan, active alone 0.15 cyan,
                    // focused alone 0.15 white, otherwise transparent.
                    kidModeActive && isFocused -> BLOCK_CYAN.copy(alpha = 0.3f)
                    kidModeActive -> BLOCK_CYAN.copy(alpha = 0.15f)
                    isFocused -> Color.White.copy(alpha = 0.15f)
                    else -> Color.Transparent
                },
                RoundedCornerShape(16.dp)
            )
            .clickable {
                // Chosen from the state at click time, so the dialog always offers the opposite of
                // the current mode.
                dialogMode = if (kidModeActive) "disable" else "enable"
                showDialog = true
            }
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Colorful 3-block logo mark
        Canvas(modifier = Modifier.size(pillHeight, pillHeight * 0.85f)) {
            val w = size.width
            val h = size.height
            // The gap scales with width, so the mark keeps its proportions at both pill heights.
            val gap = w * 0.06f

            // Top two blocks (A, B) — coral, cyan
            val topH = h * 0.52f
            // Worked example at 100 by 100 px: gap 6, topW 47, topH 52 and botH 42, and 52 + 6 +
            // 42 fills the height exactly.
            val topW = (w - gap) / 2f

            val topLeftColor = if (kidModeActive) BLOCK_CORAL else BLOCK_DIM
            val topRightColor = if (kidModeActive) BLOCK_CYAN else BLOCK_DIM
            val bottomColor = if (kidModeActive) BLOCK_YELLOW else BLOCK_DIM

            drawRect(topLeftColor, topLeft = Offset(0f, 0f), size = Size(topW, topH))
            drawRect(topRightColor, topLeft = Offset(topW + gap, 0f), size = Size(topW, topH))

            // Wide bottom block (C) — yellow
            val botH = h * 0.42f
            // Spans the full width and starts one gap below the top row.
            drawRect(bottomColor, topLeft = Offset(0f, topH + gap), size = Size(w, botH))

            // Letter labels (only when active)
            if (kidModeActive) {
                // Text goes through the native Android canvas with a Paint that is built on every
                // draw.
                drawContext.canvas.nativeCanvas.apply {
                    val paint = Paint().apply {
                        color = android.graphics.Color.WHITE
                        // Letters are 65% of the top block height, and the baseline at 62% of topH
                        // places them near the block's vertical middle.
                        textSize = topH * 0.65f
                        textAlign = Paint.Align.CENTER
                        isAntiAlias = true
                        typeface = Typeface.DEFAULT_BOLD
                    }
                    // Draw letters: "A" on top-left, "B" on top-right, "C" on bottom
                    drawText("A", topW / 2f, topH * 0.62f, paint)
                    // Centered in the right block: its left edge topW + gap plus half its width.
                    drawText("B", topW + gap + topW / 2f, topH * 0.62f, paint)
                    // The same Paint is resized for the taller text in the wider bottom block.
                    paint.textSize = botH * 0.6f
                    drawText("C", w / 2f, topH + gap + botH * 0.65f, paint)
                }
            }
        }
    }

    // Dialogs
    // The scope belongs to the pill, not the dialog branch, so the server call that Enable starts
    // is not cancelled when the dialog closes at once.
    val scope = rememberCoroutineScope()
    // showDialog is cleared by Cancel, outside dismissal and successful actions, which removes the
    // dialog.
    if (showDialog) {
        when (dialogMode) {
            "enable" -> {
                // Enable updates the local state first and closes at once; the server call runs on
                // the pill's scope without being awaited.
                AlertDialog(
                    onDismissRequest = { showDialog = false },
                    title = { Text("Enable Kid Mode?", color = Color.White) },
                    text = { Text("You will not be able to disable it without renewing your subscription.", color = Color.White) },
                    confirmButton = {
                        TextButton(onClick = {
                            val level = app.kidModeLevel.intValue
                            app.enableKidMode(level)
                            scope.launch { app.authManager.setKidMode(level) }
                            showDialog = false
                        }) { Text("Enable", color = Color.White) }
                    },
                    dismissButton = {
                        TextButton(onClick = { showDialog = false }) { Text("Cancel", color = Color.White) }
                    },
                    containerColor = Color(0xFF1A1A2E),
                )
            }
            "disable" -> {
                // Remembered inside the disable branch, so these values leave composition when the
                // dialog closes and a reopened dialog starts empty with no error.
                var otpCode by remember { mutableStateOf("") }
                var otpError by remember { mutableStateOf<String?>(null) }
                var otpLoading by remember { mutableStateOf(false) }

                AlertDialog(
                    onDismissRequest = { showDialog = false },
                    title = { Text("Disable Kid Mode?", color = Color.White) },
                    text = {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Text("Enter your 6-digit OTP to unlock.", color = Color.White)
                            Spacer(modifier = Modifier.height(12.dp))
                            OutlinedTextField(
                                value = otpCode,
                                onValueChange = {
                                    if (it.length <= 6 && it.all { c -> c.isDigit() }) {
                                        // The whole edit is rejected if it exceeds six characters
                                        // or has a non-digit, so typing "12a" leaves "12"; an
                                        // accepted edit clears the error.
                                        otpCode = it
                                        otpError = null
                                    }
                                },
                                label = { Text("OTP") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            // The error text stays under the field until the next accepted edit.
                            otpError?.let { err ->
                                Text(err, color = Color(0xFFF44336), fontSize = 12.sp)
                            }
                        }
                    },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                if (otpCode.length == 6 && !otpLoading) {
                                    // Set before launching so a second tap cannot start another
                                    // validation; the enabled flag below also disables the button.
                                    otpLoading = true
                                    scope.launch {
                                        // Captured before the suspend call so the value sent is
                                        // the one present at the tap.
                                        val pin = otpCode
                                        val result = app.authManager.validateOtp(pin)
                                        if (result.isSuccess) {
                                            // Runs in order after success: clear Kid Mode locally,
                                            // call tryReclaimDeviceIfConfirmed, resync the role,
                                            // then close the dialog.
                                            app.disableKidMode()
                                            app.linkManager.tryReclaimDeviceIfConfirmed()
                                            app.authManager.syncRoleFromServer()
                                            showDialog = false
                                        } else {
                                            // On failure the field is emptied and the exception
                                            // message is shown, or "Invalid OTP" when there is
                                            // none.
                                            otpCode = ""
                                            otpError = result.exceptionOrNull()?.message ?: "Invalid OTP"
                                        }
                                        // Runs after either branch, so the button is enabled again
                                        // once six digits are entered.
                                        otpLoading = false
                                    }
                                }
                            },
                            enabled = otpCode.length == 6 && !otpLoading,
                        ) {
                            // While validating, a small spinner replaces the Disable label.
                            if (otpLoading) {
                                androidx.compose.material3.CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Text("Disable", color = Color.White)
                            }
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showDialog = false }) { Text("Cancel", color = Color.White) }
                    },
                    containerColor = Color(0xFF1A1A2E),
                )
            }
        }
    }
}
