/*
 * Shows the staff screen for the numeric id held in the "staffId" argument of the back-stack
 * entry.
 */
package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ralretra.vaultstream.ui.screens.StaffScreen

class StaffDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // A missing or non-numeric id, such as "x1", makes toIntOrNull yield null, so nothing is
        // shown.
        val id = navBackStackEntry.arguments?.getString("staffId")?.toIntOrNull() ?: return
        StaffScreen(id, navController)
    }
}
