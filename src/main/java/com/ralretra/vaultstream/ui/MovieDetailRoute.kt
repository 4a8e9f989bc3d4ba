/*
 * Turns a movie-detail back stack entry into a MovieDetailScreen by parsing the numeric mediaId
 * argument and passing the navigation controller along.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralretra.vaultstream.ui.screens.MovieDetailScreen

class MovieDetailRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(back: NavBackStackEntry) {
        // The argument is stored as a string; if it is absent or not an integer, such as "abc",
        // nothing is composed at all.
        val mediaId = back.arguments?.getString("mediaId")?.toIntOrNull() ?: return
        MovieDetailScreen(mediaId, navController)
    }
}
