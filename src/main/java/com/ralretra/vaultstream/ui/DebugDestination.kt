/*
 * Shows the debug screen as a navigation destination, handing it the navigation controller so that
 * the screen can move to other routes.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ralretra.vaultstream.ui.screens.DebugScreen

class DebugDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // The animation scope and the back-stack entry are not used here.
        DebugScreen(navController)
    }
}
