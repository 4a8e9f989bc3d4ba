/*
 * Renders a debug panel that shows recent player log lines and can copy the full player log to the
 * clipboard. The class shares two MutableState lists with its caller. playerLogLines decides what
 * is displayed. The Copy action reads app.playerLog instead, so the copied text can hold more
 * entries than the visible tail. After copying, a status line is recorded in log through addLog.
 */
package com.ralretra.vaultstream.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.VaultStreamApplication

/**
 * Only holds the state handed in by its caller; this class writes to log only through addLog and
 * never changes playerLogLines.
 */
class DebugScreenPlayerLog(
    private val app: VaultStreamApplication,
    private val context: Context,
    private val log: MutableState<List<String>>,
    private val playerLogLines: MutableState<List<String>>,
) {
    @Composable
    fun Content() {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text("Player Log", style = MaterialTheme.typography.titleMedium)
                // Joins every entry of app.playerLog with newlines, so three entries become one
                // three-line string, and sets it as the primary clip labelled "player log".
                TextButton(
                    onClick = {
                        val text = app.playerLog.joinToString("\n")
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("player log", text))
                        addLog(log, "Player log copied to clipboard")
                    },
                ) { Text("Copy") }
            }
            Spacer(Modifier.height(8.dp))
            // Reading playerLogLines.value here makes Compose redraw this panel whenever the list
            // is replaced.
            if (playerLogLines.value.isEmpty()) {
                Text(
                    "No player activity yet. Play a movie to populate.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
            } else {
                // Only the most recent 30 entries are shown
                playerLogLines.value.takeLast(30).forEach { line ->
                    Text(line, fontFamily = FontFamily.Monospace, fontSize = 11.sp, lineHeight = 16.sp)
                }
            }
        }
    }
}
