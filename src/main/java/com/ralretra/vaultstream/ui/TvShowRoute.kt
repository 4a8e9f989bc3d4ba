/*
 * Opens a TV show screen by parsing the mediaId argument of the back stack entry and passing it
 * with the navigation controller.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralretra.vaultstream.ui.screens.TvShowScreen

class TvShowRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(back: NavBackStackEntry) {
        // A missing or non-integer id returns early, leaving the destination empty.
        val mediaId = back.arguments?.getString("mediaId")?.toIntOrNull() ?: return
        TvShowScreen(mediaId, navController)
    }
}
