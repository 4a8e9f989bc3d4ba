/*
 * Shows the service status screen for its navigation entry, passing only the navigation controller
 * and reading no arguments.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralretra.vaultstream.ui.screens.ServiceStatusScreen

class ServiceStatusRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        ServiceStatusScreen(navController)
    }
}
