/*
 * Detects a TV device from inside composition.
 */
package com.ralretra.vaultstream.ui

import android.content.pm.PackageManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun isTelevision(): Boolean {
    val ctx = LocalContext.current
    // Leanback is the Android system feature that TV devices declare.
    return ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
}
