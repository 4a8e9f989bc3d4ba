package com.ralretra.vaultstream.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Built once on first access, so every caller shares the same lambda instance.
 */
object `ComposableSingletons$VaultStreamAppKt` {
    // Cached, untracked composable lambda for the app's root content.
    @Suppress("UNCHECKED_CAST")
    internal val `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1696254538,
        false,
        `ComposableSingletons$VaultStreamAppKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>
}

/**
 * The root content as the block that `lambda-1` wraps: a composable lambda runs as a
 * (Composer, Int) function.
 */
internal object `ComposableSingletons$VaultStreamAppKt$1` {
    @JvmField
    val INSTANCE: @Composable () -> Unit = { ComposableSingletonsVaultStreamAppKt1() }
}
