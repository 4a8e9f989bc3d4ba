/*
 * Wraps content in MaterialTheme with one fixed dark color scheme, so composables inside read
 * these colors from MaterialTheme.
 */
package com.ralretra.vaultstream.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Color roles not named here keep the values darkColorScheme supplies by default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF4F8CFF),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF1A3A6E),
    secondary = Color(0xFF6C63FF),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFF2D2960),
    tertiary = Color(0xFF00BCD4),
    background = Color(0xFF060612),
    onBackground = Color(0xFFE0E0E0),
    surface = Color(0xFF0D0D1A),
    onSurface = Color(0xFFCCCCCC),
    surfaceVariant = Color(0xFF1A1A2E),
    onSurfaceVariant = Color(0xFF888899),
    error = Color(0xFFCF6679),
    errorContainer = Color(0xFF4A2028),
)

@Composable
fun VaultStreamTheme(
    content: @Composable () -> Unit,
) {
    // Only colors are overridden; typography and shapes stay at MaterialTheme defaults.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content,
    )
}
