package com.ralretra.vaultstream.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralretra.vaultstream.ui.screens.SearchScreen

@Composable
internal fun AnimatedContentScope.SearchDestinationContent(backStackEntry: androidx.navigation.NavBackStackEntry, navController: NavHostController) {
    SearchScreen(navController)
}
