package com.ralretra.vaultstream.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Built once on first access, so every caller shares the same lambda instance.
 */
object VaultStreamAppSingletons {
    // Cached, untracked composable lambda for the app's root content.
    @Suppress("UNCHECKED_CAST")
    internal val rootContent: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1696254538,
        false,
        RootContentBlock.INSTANCE
    ) as Function2<Composer, Int, Unit>
}

/**
 * The root content as the block that rootContent wraps: a composable lambda runs as a
 * (Composer, Int) function.
 */
internal object RootContentBlock {
    @JvmField
    val INSTANCE: @Composable () -> Unit = { VaultStreamApp() }
}
