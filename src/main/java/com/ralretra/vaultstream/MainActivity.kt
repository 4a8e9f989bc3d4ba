package com.ralretra.vaultstream

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import com.ralretra.vaultstream.ui.VaultStreamAppSingletons
import com.ralretra.vaultstream.ui.theme.VaultStreamTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch with data (a link) is handed to the root, which opens Settings for it.
        intent?.data?.let { (application as VaultStreamApplication).setPendingDeepLink(it.toString()) }
        @Suppress("UNCHECKED_CAST")
        val root = VaultStreamAppSingletons.rootContent as @Composable () -> Unit
        setContent { VaultStreamTheme { root() } }
    }
}
