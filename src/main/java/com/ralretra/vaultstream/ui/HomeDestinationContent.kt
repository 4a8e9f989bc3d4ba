package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralretra.vaultstream.ui.screens.HomeScreen

@Composable
internal fun AnimatedContentScope.HomeDestinationContent(backStackEntry: androidx.navigation.NavBackStackEntry, navController: NavHostController) {
    HomeScreen(navController)
}
