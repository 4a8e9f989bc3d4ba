/*
 * Shows the player screen for one media item, whose numeric id is read from the back-stack entry's
 * "mediaId" argument.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ralretra.vaultstream.ui.screens.PlayerScreen

class PlayerDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // If the argument is missing or not a whole number (for example "abc"), this returns early
        // and nothing is composed.
        val mediaId = navBackStackEntry.arguments?.getString("mediaId")?.toIntOrNull() ?: return
        PlayerScreen(mediaId, null, null, navController)
    }
}
