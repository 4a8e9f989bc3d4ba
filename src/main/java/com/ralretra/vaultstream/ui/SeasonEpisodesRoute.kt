/*
 * Opens the episode list of one season by reading mediaId and seasonNum from the entry's string
 * arguments.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralretra.vaultstream.ui.screens.SeasonEpisodesScreen

class SeasonEpisodesRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(back: NavBackStackEntry) {
        // A missing or non-numeric mediaId stops composition, so no screen appears.
        val mediaId = back.arguments?.getString("mediaId")?.toIntOrNull() ?: return
        // Unlike mediaId, a bad season number does not abort: "3" gives 3, while an absent or
        // unparsable value gives 1.
        val seasonNum = back.arguments?.getString("seasonNum")?.toIntOrNull() ?: 1
        SeasonEpisodesScreen(mediaId, seasonNum, navController)
    }
}
