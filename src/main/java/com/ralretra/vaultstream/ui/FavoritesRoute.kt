/*
 * Renders the favorites screen for a navigation entry, handing it the shared navigation controller
 * and reading no arguments.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralretra.vaultstream.ui.screens.FavoritesScreen

class FavoritesRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        FavoritesScreen(navController)
    }
}
