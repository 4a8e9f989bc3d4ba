/*
 * Builds the player screen from a back stack entry whose string arguments are parsed to integers.
 * Only mediaId is required; the season, episode and episode id fall back when missing.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralretra.vaultstream.ui.screens.PlayerScreen

class PlayerRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(back: NavBackStackEntry) {
        val mediaId = back.arguments?.getString("mediaId")?.toIntOrNull() ?: return
        // If season is absent or not numeric it stays null and is passed on as null rather than
        // aborting.
        val season = back.arguments?.getString("season")?.toIntOrNull()
        // Parsed independently of season, so one can be null while the other is set.
        val episode = back.arguments?.getString("episode")?.toIntOrNull()
        // An episode opened from its season carries its own id, which the position reports use.
        val episodeMediaId = back.arguments?.getString("episodeMediaId")?.toIntOrNull() ?: 0
        // Here episodeMediaId is never null; a missing value arrives as 0.
        PlayerScreen(mediaId, season, episode, navController, episodeMediaId)
    }
}
