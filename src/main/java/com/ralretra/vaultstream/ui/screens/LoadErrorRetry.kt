/*
 * Shows a failed load as a centred message in the theme's error colour, with a Retry button under
 * it. The button only calls onRetry, so the caller decides what a retry does; LibraryTab, for one,
 * bumps its reload key.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A failed load's message over a Retry button that asks for the load again. */
@Composable
internal fun LoadErrorRetry(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        // Stays enabled, so each tap calls onRetry again.
        Button(onClick = onRetry) { Text("Retry") }
    }
}
