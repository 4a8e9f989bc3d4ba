/*
 * Renders a debug panel that reports whether the application's token store holds a token.
 * DebugScreenContent keeps the application only to reach its tokenStore. It exposes a ColumnScope
 * extension composable, so callers must invoke it inside a Column. Each time it composes, it
 * checks isConfigured() and draws either a primary-colored "configured" row with a shortened token
 * preview or an error-colored "No token" row.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralretra.vaultstream.VaultStreamApplication

internal class DebugScreenContent(private val app: VaultStreamApplication) {
    @Composable
    internal fun ColumnScope.Content() {
        // The inner Column adds its own 16dp padding, so the panel is inset inside the caller's
        // column.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Token Status",
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))

            // The preview below calls getToken()!! twice, so it assumes getToken() is non-null
            // whenever isConfigured() is true. For a 10-character token "abcdefghij", the preview
            // is "abcdefgh...cdefghij", because the two slices overlap and reveal every character.
            if (app.tokenStore.isConfigured()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // An empty 10dp Surface serves as a colored status dot beside the label.
                    Surface(
                        modifier = Modifier.size(10.dp),
                        shape = MaterialTheme.shapes.extraSmall,
                        color = MaterialTheme.colorScheme.primary,
                    ) {}
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "Token configured",
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                // Only the first and last 8 characters of the token are shown
                Text(
                    text = app.tokenStore.getToken()!!.take(8) + "..." + app.tokenStore.getToken()!!.takeLast(8),
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                )
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This is the same status dot, using the error color for the unconfigured
                    // state.
                    Surface(
                        modifier = Modifier.size(10.dp),
                        shape = MaterialTheme.shapes.extraSmall,
                        color = MaterialTheme.colorScheme.error,
                    ) {}
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "No token",
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
    }
}
