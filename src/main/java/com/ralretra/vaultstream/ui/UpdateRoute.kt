/*
 * Shows the update screen for its navigation entry, together with an UpdateViewModel that is
 * supplied from outside rather than taken from the entry.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralretra.vaultstream.ui.screens.UpdateScreen
import com.ralretra.vaultstream.ui.screens.UpdateViewModel

/**
 * The view model is fixed at construction, so every composition of this route passes the same
 * instance.
 */
class UpdateRoute(private val navController: NavHostController, private val updateVm: UpdateViewModel) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        UpdateScreen(navController, updateVm)
    }
}
