/*
 * Shows the settings screen as a navigation destination and passes it the controller so that it
 * can navigate onward.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ralretra.vaultstream.ui.screens.SettingsScreen

class SettingsDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // The animation scope and the back-stack entry are ignored here.
        SettingsScreen(navController)
    }
}
