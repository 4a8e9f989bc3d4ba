/*
 * Shows a bottom sheet that reports connection status. When it opens, it times one health call to
 * the API, and that latency picks a tier that drives both the colour dot and the status text. It
 * reads the active network transport once from ConnectivityManager. A button downloads a file from
 * the server to estimate throughput. All results live in remembered Compose state, so writes from
 * coroutines redraw the sheet; the download runs on the IO dispatcher inside runSpeedTest.
 */
package com.ralretra.vaultstream.ui.screens

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.VaultStreamApplication
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpeedTestSheet(app: VaultStreamApplication, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // This scope is cancelled when the sheet leaves composition, which also cancels any speed test
    // still running.
    val scope = rememberCoroutineScope()

    // Null means no latency result yet. Together with latencyFailed it lets the label tell "still
    // waiting" apart from "failed".
    var rawLatencyMs by remember { mutableStateOf<Long?>(null) }
    var downloadSpeedMbps by remember { mutableStateOf<Double?>(null) }
    var testRunning by remember { mutableStateOf(false) }
    var testError by remember { mutableStateOf<String?>(null) }
    var latencyFailed by remember { mutableStateOf(false) }

    // Auto-measure latency on open (once)
    LaunchedEffect(Unit) {
        // The timing covers the whole getHealth call, so it includes request setup and response
        // parsing as well as network round trip.
        val start = System.currentTimeMillis()
        try {
            app.apiClient.api.getHealth()
            rawLatencyMs = (System.currentTimeMillis() - start)
        } catch (e: Exception) {
            // A failure leaves no latency and tells the label to stop saying "Checking...".
            rawLatencyMs = null
            latencyFailed = true
        }
    }

    // This is remembered once, so it is not refreshed if the network changes while the sheet stays
    // open.
    val networkType = remember { getNetworkType(context) }
    // This is recomputed on every recomposition, so the tier follows rawLatencyMs as soon as the
    // measurement lands.
    val tier = tierFromLatency(rawLatencyMs)

    val statusText = when (tier) {
        LatencyTier.FAST -> "Your connection looks excellent"
        LatencyTier.NORMAL -> "Your connection looks good"
        LatencyTier.SLOW -> "Your connection may affect streaming"
        LatencyTier.BAD -> "Streaming quality may be reduced"
        LatencyTier.OFFLINE -> "Cannot reach server"
    }

    // The hint appears only for the exact string that getNetworkType returns for a cellular
    // transport.
    val cellularHint = if (networkType == "Cellular") "WiFi recommended for best quality" else null

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1A1A2E),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Connection Status", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))

            // Latency (auto-measured)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(12.dp).background(tier.color, RoundedCornerShape(6.dp)))
                Spacer(Modifier.width(8.dp))
                // The branch order matters. A measured value wins, then a recorded failure, and
                // otherwise the check is still pending.
                Text(
                    if (rawLatencyMs != null) "${rawLatencyMs}ms to CDN" else if (latencyFailed) LatencyTier.OFFLINE.label else "Checking...",
                    color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(statusText, color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)

            if (cellularHint != null) {
                Spacer(Modifier.height(4.dp))
                Text(cellularHint, color = Color(0xFFFFC107), fontSize = 12.sp)
            }

            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
            Spacer(Modifier.height(12.dp))

            // Network + Speed
            Text("Network: $networkType", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
            if (downloadSpeedMbps != null) {
                // The speed is shown to one decimal place and formatted with the default locale,
                // so the decimal separator can differ by device.
                Text("Last speed test: ${"%.1f".format(downloadSpeedMbps)} Mbps", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
            }

            Spacer(Modifier.height(16.dp))

            // Speed test button
            Button(
                onClick = {
                    if (!testRunning) {
                        // Setting the flag before launching, together with enabled = !testRunning,
                        // stops a second tap from starting overlapping downloads.
                        testRunning = true
                        testError = null
                        scope.launch {
                            try {
                                downloadSpeedMbps = runSpeedTest(app)
                            } catch (e: Exception) {
                                // If the exception has no message, testError stays null and no
                                // error line is shown.
                                testError = e.message
                            }
                            // This runs after both success and failure, so the button is
                            // re-enabled either way.
                            testRunning = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(44.dp),
                enabled = !testRunning,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0C4A6E)),
            ) {
                if (testRunning) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("Testing...", color = Color.White)
                } else {
                    Text("Run Speed Test (10 MB)", color = Color.White)
                }
            }

            if (testError != null) {
                Spacer(Modifier.height(8.dp))
                // The !! is needed because a delegated property cannot be smart-cast. The null
                // check above guarantees a value here.
                Text(testError!!, color = Color(0xFFF44336), fontSize = 12.sp)
            }

            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Returns one of WiFi, Cellular, Ethernet, Unknown or Offline. SpeedTestSheet compares against the
 * literal "Cellular", so that string must stay in step.
 */
private fun getNetworkType(context: Context): String {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // When there is no active network, there are no capabilities, and the result is reported as
    // Offline.
    val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "Offline"
    return when {
        // The checks run in order, so a network reporting both WiFi and cellular transports is
        // labelled WiFi.
        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
        else -> "Unknown"
    }
}

private suspend fun runSpeedTest(app: VaultStreamApplication): Double {
    // Download test — measure throughput of the downloaded payload
    return withContext(Dispatchers.IO) {
        // The path is appended directly to the stored server URL. A trailing slash on serverUrl
        // therefore yields a double slash.
        val url = URL(app.tokenStore.serverUrl + "/speedtest.bin")
        val conn = url.openConnection()
        // The 5 s limit applies to connecting. The 30 s limit applies to each blocking read, not
        // to the whole download.
        conn.connectTimeout = 5000
        conn.readTimeout = 30000

        // The clock starts before getInputStream opens the connection, so the measured time
        // includes connection setup and waiting for response headers.
        val start = System.currentTimeMillis()
        val buffer = ByteArray(8192)
        var totalBytes = 0L

        conn.getInputStream().use { stream ->
            var read: Int
            // The loop only counts bytes and discards the contents. It stops when read returns -1
            // at end of stream.
            while (stream.read(buffer).also { read = it } != -1) {
                totalBytes += read
            }
        }

        val elapsedSec = (System.currentTimeMillis() - start) / 1000.0
        // This guards against dividing by zero when the download finishes within the same
        // millisecond.
        if (elapsedSec <= 0.0) 0.0
        else totalBytes * 8.0 / 1_000_000.0 / elapsedSec
    }
}
