package com.ralretra.vaultstream.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.ui.screens.UpdateViewModel
import com.ralretra.vaultstream.update.UpdateDownloadWorker
import kotlinx.coroutines.launch

internal object VaultStreamApp {
    @Composable
    public operator fun invoke() {
        val context = LocalContext.current
        val app = context.applicationContext as VaultStreamApplication
        val navController = rememberNavController()

        // Handle a pending deep link by opening settings
        LaunchedEffect(Unit) {
            val deepLinkCode = app.pendingDeepLink.value
            if (deepLinkCode != null) {
                app.setPendingDeepLink(null)
                navController.navigate("settings") { launchSingleTop = true }
            }
        }

        // Check for updates once at startup.
        val updateVm = remember {
            UpdateViewModel(context)
        }
        // Read again whenever the root recomposes (each navigation), so the jobs below that need a
        // token start once activation has stored one.
        val configured = app.tokenStore.isConfigured()
        LaunchedEffect(Unit) { redirectToSettings(app, navController) }
        LaunchedEffect(configured) {
            // Resume a pending update download on the update screen.
            if (UpdateDownloadWorker.hasPendingResume(app)) {
                navController.navigate("update") { launchSingleTop = true }
                return@LaunchedEffect
            }
            checkForUpdates(app, updateVm, navController)
        }
        LaunchedEffect(configured) { pollUnreadCount(app) }

        // Log each fresh notices list.
        LaunchedEffect(Unit) {
            snapshotFlow { app.notices.value }.collect { fresh ->
                android.util.Log.i(
                    "VaultStream",
                    "notices updated: ${fresh.size} active critical=${fresh.count { it.level == "critical" }}",
                )
            }
        }

        // Gate the app behind an active subscription.
        val subscriptionExpired = remember { mutableStateOf(false) }
        LaunchedEffect(configured) { pollSubscription(app, subscriptionExpired) }

        // Track the time of the last user activity
        val lastInteraction = remember { mutableStateOf(System.currentTimeMillis()) }
        // Whether the player screen is showing
        var playerShowing by remember { mutableStateOf(false) }
        // Count any navigation change as user activity.
        LaunchedEffect(navController.currentBackStackEntryAsState().value) { recordInteraction(lastInteraction) }
        // Listen for user touches anywhere in the app.
        val scope = rememberCoroutineScope()
        LaunchedEffect(Unit) {
            (context as? android.app.Activity)?.window?.decorView?.apply {
                setOnTouchListener { v, _ ->
                    scope.launch { recordInteraction(lastInteraction) }
                    v.performClick()
                    false
                }
            }
        }
        LaunchedEffect(Unit) { watchInactivity(navController, context, lastInteraction) }

        Box(modifier = Modifier.fillMaxSize()) {
            NavHost(navController = navController, startDestination = "home") {
                composable("home") { HomeDestinationContent(it, navController) }
                composable("movie/{mediaId}") { with(MovieDetailRoute(navController)) { invoke(it) } }
                composable("tv/{mediaId}") { with(TvShowRoute(navController)) { invoke(it) } }
                composable("season/{mediaId}?seasonNum={seasonNum}") { with(SeasonEpisodesRoute(navController)) { invoke(it) } }
                composable("player/{mediaId}?season={season}&episode={episode}&episodeMediaId={episodeMediaId}") { with(PlayerRoute(navController)) { invoke(it) } }
                composable("player/{mediaId}") { PlayerDestination(navController)(this, it) }
                composable("staff/{staffId}") { StaffDestination(navController)(this, it) }
                composable("settings") { SettingsDestination(navController)(this, it) }
                composable("debug") { DebugDestination(navController)(this, it) }
                composable("search") { SearchDestinationContent(it, navController) }
                composable("favorites") { with(FavoritesRoute(navController)) { invoke(it) } }
                composable("screener") { with(ScreenerRoute(navController)) { invoke(it) } }
                composable("update") { with(UpdateRoute(navController, updateVm)) { invoke(it) } }
                composable("status") { with(ServiceStatusRoute(navController)) { invoke(it) } }
                composable("request") { with(RequestRoute(navController)) { invoke(it) } }
                composable("support") { with(SupportRoute(navController)) { invoke(it) } }
            }

            // Critical notices overlay. Rendered on top of the NavHost so the banner
            // pins above whatever screen is currently active. Only activates for
            // notices at level == "critical".
            //
            // Skipped while a player route is active.
            val backEntry by navController.currentBackStackEntryAsState()
            val currentRoute = backEntry?.destination?.route ?: ""
            val criticalNotices = app.notices.value.filter { it.level == "critical" && it.id !in app.dismissedNoticeIds.value }
            if (criticalNotices.isNotEmpty() && !currentRoute.startsWith("player")) {
                CriticalNoticeOverlay(
                    notices = criticalNotices,
                    onDismiss = { app.dismissCriticalNotice() },
                )
            }

            // Subscription-lockout overlay. When the subscription has expired,
            // block the whole UI behind this modal.
            if (subscriptionExpired.value) {
                SubscriptionExpiredOverlay()
            }
        }
    }
}
