package com.ralretra.vaultstream.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.delay

// Monitors inactivity and finishes activity after 1 hour idle, unless a player route is shown.
internal suspend fun watchInactivity(navController: NavHostController, context: Context, lastInteraction: MutableState<Long>) {
    while (true) {
        delay(60_000L)
        val route = navController.currentDestination?.route ?: ""
        val shouldFinish = System.currentTimeMillis() - lastInteraction.value > 3_600_000L
        if (shouldFinish && !route.startsWith("player")) {
            (context as? Activity)?.finish()
        }
    }
}
