/*
 * Defines five latency tiers, each pairing a display label with an opaque color and a background
 * of the same color at 20% alpha.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.ui.graphics.Color

enum class LatencyTier(val label: String, val color: Color, val bgColor: Color) {
    FAST("Fast", Color(0xFF4CAF50), Color(0xFF4CAF50).copy(alpha = 0.2f)),
    NORMAL("Normal", Color(0xFF8BC34A), Color(0xFF8BC34A).copy(alpha = 0.2f)),
    SLOW("Slow", Color(0xFFFFC107), Color(0xFFFFC107).copy(alpha = 0.2f)),
    BAD("Bad", Color(0xFFF44336), Color(0xFFF44336).copy(alpha = 0.2f)),
    OFFLINE("Offline", Color(0xFF9E9E9E), Color(0xFF9E9E9E).copy(alpha = 0.2f)),
}
