/*
 * Renders a debug log panel with a header row, holding a title and a Copy button, above the newest
 * log entries in small monospace text. The log is a shared MutableState, so reading log.value here
 * recomposes the panel whenever the list is replaced elsewhere. Copy works on the whole list,
 * while the body shows only its tail.
 */
package com.ralretra.vaultstream.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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

@Composable
internal fun ColumnScope.DebugLogContent(
    context: Context,
    log: MutableState<List<String>>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                "Debug Log",
                style = MaterialTheme.typography.titleMedium,
                )
            TextButton(
                onClick = {
                    val text = log.value.joinToString("\n")
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("debug log", text))
                    log.addLog("Log copied to clipboard")
                },
            ) {
                Text("Copy")
            }
        }
        Spacer(Modifier.height(8.dp))
        // Only the most recent 20 entries are shown
        log.value.takeLast(20).forEach { entry ->
            Text(
                entry,
                fontFamily = FontFamily.Monospace,
                fontSize = 11.sp,
                lineHeight = 16.sp,
            )
        }
    }
}
