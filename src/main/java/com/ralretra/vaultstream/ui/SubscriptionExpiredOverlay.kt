/*
 * Draws a fixed lockout screen: an opaque dark column that fills the available space, with a red
 * heading and a centred renewal message. It takes no parameters and holds no state, so nothing
 * here can close it. Whether it shows, and for how long, is left to the caller.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Covers the whole UI and takes every touch, so nothing behind it can be used.
 */
@Composable
fun SubscriptionExpiredOverlay() {
    // Modifier order matters here: background and the empty clickable come before padding, so
    // together they cover the full area, padding included. Setting indication to null keeps the
    // swallowed taps from drawing a ripple.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF060612))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Subscription expired", color = Color(0xFFF44336), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text(
            "Your subscription has expired. Contact your reseller to renew it.",
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
    }
}
