/*
 * Shows two small status pills for a screen header and a dialog with subscription details, all fed
 * by calls on app.apiClient.api and held in Compose state. ConnectivityPill times health checks
 * and maps the best or latest round trip to a count of filled bars through barCountFromLatency.
 * SubscriptionPill and SubscriptionDialog each fetch the subscription on their own and choose
 * colour, text and pulse from daysRemaining. Each composable starts its network work in a
 * LaunchedEffect keyed on Unit, so it runs once when the composable enters composition and is
 * cancelled when it leaves.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.VaultStreamApplication
import kotlinx.coroutines.delay

private const val BAR_COUNT = 5

/**
 * Maps a round trip in milliseconds to 0..5 bars, where null means no answer; for example 120 ms
 * is not under 110 but is under 200, so it gives 3 bars.
 */
fun barCountFromLatency(displayMs: Long?): Int = when {
    displayMs == null -> 0
    displayMs < 50L -> 5
    displayMs < 110L -> 4
    displayMs < 200L -> 3
    displayMs < 500L -> 2
    else -> 1              // connected but slow
}

/**
 * Uses the same 50 and 110 ms cuts as the bars but stops at 200 ms, so 300 ms gives BAD here while
 * barCountFromLatency still gives 2 bars.
 */
fun tierFromLatency(displayMs: Long?): LatencyTier = when {
    displayMs == null -> LatencyTier.OFFLINE
    displayMs < 50L -> LatencyTier.FAST
    displayMs < 110L -> LatencyTier.NORMAL
    displayMs < 200L -> LatencyTier.SLOW
    else -> LatencyTier.BAD
}

/**
 * Index i colours bar i when it is filled, and bgColor uses index barCount - 1, so the list must
 * hold BAR_COUNT entries.
 */
private val BAR_COLORS = listOf(
    Color(0xFFF44336),
    Color(0xFFFF9800),
    Color(0xFFFFC107),
    Color(0xFF8BC34A),
    Color(0xFF4CAF50),
)

/**
 * Connectivity indicator pill.
 * Pings the server health endpoint (best of three at start, then every 30 seconds)
 * and shows a 5-bar strength indicator. Tapping calls [onTap].
 */
@Composable
fun ConnectivityPill(
    app: VaultStreamApplication,
    onTap: () -> Unit,
    isTv: Boolean = false,
) {
    var rawLatencyMs by remember { mutableStateOf<Long?>(null) }
    var barCount by remember { mutableIntStateOf(0) }

    LaunchedEffect(Unit) {
        // Without a configured token store no request is made, and the pill stays at 0 bars for as
        // long as it is shown.
        if (!app.tokenStore.isConfigured()) return@LaunchedEffect
        var bestMs: Long? = null
        // Keeps the fastest of three tries so one slow start does not set the first rating, and a
        // failed try is skipped; if all three fail, bestMs stays null and the pill shows 0 bars.
        repeat(3) {
            try {
                val start = System.currentTimeMillis()
                app.apiClient.api.getHealth()
                val ms = System.currentTimeMillis() - start
                if (bestMs == null || ms < bestMs!!) bestMs = ms
            } catch (_: Exception) {}
            // Waits only between tries, after tries 0 and 1, so the first rating comes about 4
            // seconds plus three round trips after start.
            if (it < 2) delay(2000L)
        }
        rawLatencyMs = bestMs
        // Bars are rated on the measured round trip
        barCount = barCountFromLatency(bestMs)
        // Runs until the effect is cancelled, and the delay gives it a point to stop; from here on
        // each rating rests on a single sample, not on a best of three.
        while (true) {
            delay(30_000L)
            try {
                val start = System.currentTimeMillis()
                app.apiClient.api.getHealth()
                rawLatencyMs = System.currentTimeMillis() - start
                // Example: a 180 ms round trip gives 3 bars.
                barCount = barCountFromLatency(rawLatencyMs)
            } catch (_: Exception) {
                // Any failure clears the rating at once, so the pill drops to grey until a later
                // check succeeds.
                rawLatencyMs = null
                barCount = 0
            }
        }
    }

    // barCount is only set from barCountFromLatency or 0, so it stays within 0..5 and index
    // barCount - 1 is in range here.
    val bgColor = when {
        barCount == 0 -> Color(0xFF9E9E9E).copy(alpha = 0.2f)
        barCount <= BAR_COUNT -> BAR_COLORS[barCount - 1].copy(alpha = 0.2f)
        else -> BAR_COLORS[4].copy(alpha = 0.2f)
    }

    val pillSize = if (isTv) 28.dp else 24.dp
    var focused by remember { mutableStateOf(false) }
    // Focus brightens the tint: 0.2 alpha times 1.8 gives 0.36, and the cap of 0.5 limits any
    // stronger colour.
    val effectiveBg = if (focused) bgColor.copy(alpha = (bgColor.alpha * 1.8f).coerceIn(0f, 0.5f)) else bgColor

    // onFocusChanged comes before focusable so it sees this element's focus, and background and
    // clickable come before padding so both cover the padded area.
    Row(
        modifier = Modifier
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .background(effectiveBg, RoundedCornerShape(16.dp))
            .clickable { onTap() }
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Draws a box 0.75 times as tall as it is wide, for example 24 by 18 dp on phones.
        Canvas(
            modifier = Modifier.size(pillSize, pillSize * 0.75f),
        ) {
            // Four gaps of 4% each leave 84% of the width for five bars of 16.8%; with x = i times
            // 20.8%, the last bar ends at exactly 100%.
            val totalGaps = size.width * 0.04f * 4
            val barWidth = (size.width - totalGaps) / BAR_COUNT
            val gap = size.width * 0.04f
            val maxH = size.height

            val heights = listOf(0.25f, 0.45f, 0.65f, 0.85f, 1.0f)
            heights.forEachIndexed { i, ratio ->
                val barHeight = maxH * ratio
                val x = i * (barWidth + gap)
                // Sets the top so the bar's bottom sits on the canvas floor, which makes the bars
                // rise from left to right.
                val y = maxH - barHeight
                // Fills the first barCount bars: with 3 bars, indices 0, 1 and 2 are coloured and
                // 3 and 4 are dim white.
                val filled = i < barCount
                val color = if (filled) BAR_COLORS[i] else Color.White.copy(alpha = 0.15f)
                drawRect(
                    color = color,
                    topLeft = Offset(x, y),
                    size = Size(barWidth, barHeight),
                )
            }
        }
    }
}

@Composable
fun SubscriptionPill(
    app: VaultStreamApplication,
    onTap: () -> Unit,
    isTv: Boolean = false,
) {
    var daysRemaining by remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        if (!app.tokenStore.isConfigured()) return@LaunchedEffect
        try {
            val resp = app.apiClient.api.getSubscription()
            daysRemaining = resp.daysRemaining
        } catch (_: Exception) {}
    }

    // Draws nothing until the fetch succeeds; if the token store is not configured or the call
    // fails, the pill never appears.
    val days = daysRemaining ?: return

    // Rule for daysRemaining: -1 means unlimited, 0 means expired, 1..7 is urgent, up to 30 is a
    // warning, and anything above 30 gets a faint white.
    val isUnlimited = days == -1
    val isExpired = days == 0
    val isUrgent = days in 1..7
    val bgColor = when {
        isUnlimited -> Color(0xFF00BCD4)
        isExpired -> Color(0xFFF44336)
        isUrgent -> Color(0xFFFF9800)
        days <= 30 -> Color(0xFFFFC107)
        else -> Color.White.copy(alpha = 0.2f)
    }
    // Every day count up to 30, including -1 for unlimited, sits on a solid colour, so it uses
    // black text.
    val textColor = if (days <= 30) Color.Black else Color.White

    val infiniteTransition = rememberInfiniteTransition(label = "subPulse")
    // Only urgent or expired pills pulse between 0.6 and 1 alpha, and an expired one pulses twice
    // as fast; all others keep a steady alpha of 1.
    val pulseAlpha by if (isUrgent || isExpired) {
        infiniteTransition.animateFloat(
            initialValue = 0.6f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(if (isExpired) 500 else 1000),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "pulseAlpha",
        )
    } else {
        remember { mutableStateOf(1f) }
    }

    var focused by remember { mutableStateOf(false) }
    // Focus replaces the pulse, and solid colours with alpha 1 reach the 0.5 cap, so a focused
    // warning pill is dimmer than an unfocused one.
    val effectiveBg = if (focused) bgColor.copy(alpha = (bgColor.alpha * 1.8f).coerceIn(0f, 0.5f)) else bgColor.copy(alpha = pulseAlpha)

    Row(
        modifier = Modifier
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .background(effectiveBg, RoundedCornerShape(16.dp))
            .clickable { onTap() }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (isUnlimited) "∞" else "${days}d",
            color = textColor,
            fontSize = if (isTv) 10.sp else 9.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun SubscriptionDialog(
    app: VaultStreamApplication,
    onDismiss: () -> Unit,
) {
    var daysRemaining by remember { mutableStateOf<Int?>(null) }
    var resellerContact by remember { mutableStateOf<String?>(null) }

    // Unlike the pills, this fetch runs without checking the token store, and on failure both
    // values stay null.
    LaunchedEffect(Unit) {
        try {
            val resp = app.apiClient.api.getSubscription()
            daysRemaining = resp.daysRemaining
            resellerContact = resp.resellerContact
        } catch (_: Exception) {}
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1E1E2E),
        titleContentColor = Color.White,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Subscription") },
        text = {
            Column {
                val days = daysRemaining
                // The checks run in the same order as in SubscriptionPill; null comes last, so the
                // loading text stays shown if the fetch fails.
                if (days == -1) {
                    Text("Unlimited access", color = Color(0xFF00BCD4), fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(4.dp))
                    Text("Admin / Reseller account", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
                } else if (days == 0) {
                    Text("Your subscription has expired.", color = Color(0xFFF44336), fontWeight = FontWeight.Medium)
                } else if (days != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text("Days remaining")
                        Text("$days days", color = Color(0xFF00BCD4), fontWeight = FontWeight.Bold)
                    }
                } else {
                    Text("Loading...")
                }

                val rc = resellerContact
                // The contact section, with its divider and spacing, appears only when the server
                // returns a contact that is not blank.
                if (!rc.isNullOrBlank()) {
                    Spacer(Modifier.height(12.dp))
                    HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
                    Spacer(Modifier.height(8.dp))
                    Text(rc, color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
                }
            }
        },
    )
}
