/*
 * Draws a dimmed full-screen scrim with one dark card, listing each notice's title in bold above
 * its message, and a single button that calls onDismiss. This composable does no filtering and
 * holds no state: every notice passed in is drawn whatever its level, and the caller decides what
 * dismissing does and when the overlay goes away.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.data.api.Notice

/**
 * Shows each critical notice over the current screen; one Dismiss closes them all.
 */
@Composable
fun CriticalNoticeOverlay(
    notices: List<Notice>,
    onDismiss: () -> Unit,
) {
    // Black at 60% alpha fills the whole Box, so the screen behind stays visible but dimmed, and
    // the card sits centred on it.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier.padding(24.dp),
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFF4A2028),
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Notices are drawn in list order; an empty list still shows the card with only
                // the Dismiss button.
                notices.forEach { notice ->
                    Text(notice.title, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(notice.message, color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
                }
                // Aligning to End puts the button at the card's right edge, below the last notice.
                Button(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text("Dismiss") }
            }
        }
    }
}
