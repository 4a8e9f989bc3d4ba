package com.ralretra.vaultstream.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.SubscriptionStatus
import com.ralretra.vaultstream.data.api.VaultStreamItemType
import com.ralretra.vaultstream.ui.screens.HomeScreen
import com.ralretra.vaultstream.ui.screens.InterviewScreen
import com.ralretra.vaultstream.ui.screens.MovieScreen
import com.ralretra.vaultstream.ui.screens.PlayerScreen
import com.ralretra.vaultstream.ui.screens.RequestBoardScreen
import com.ralretra.vaultstream.ui.screens.SearchScreen
import com.ralretra.vaultstream.ui.screens.SeasonScreen
import com.ralretra.vaultstream.ui.screens.SettingsScreen
import com.ralretra.vaultstream.ui.screens.StatusScreen
import com.ralretra.vaultstream.ui.screens.TvDetailsScreen
import com.ralretra.vaultstream.ui.screens.UpdateScreen
import com.ralretra.vaultstream.ui.screens.UpdateViewModel
import com.ralretra.vaultstream.update.UpdateDownloadWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object ComposableSingletonsVaultStreamAppKt1 {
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
        LaunchedEffect(Unit) {
            // Resume a pending update download on the update screen.
            if (UpdateDownloadWorker.hasPendingResume(app)) {
                navController.navigate("update") { launchSingleTop = true }
                return@LaunchedEffect
            }
            val remote = updateVm.checkForUpdate()
            if (remote != null && remote.versionCode > com.ralretra.vaultstream.BuildConfig.VERSION_CODE) {
                app.setUpdateAvailable(remote.versionName)
            }
        }

        // Log each fresh notices list.
        LaunchedEffect(Unit) {
            app.notices.collect { fresh ->
                android.util.Log.i(
                    "VaultStream",
                    "notices updated: ${fresh.size} active critical=${fresh.count { it.level == "critical" }}",
                )
            }
        }

        // Gate the app behind an active subscription.
        // Admin account is always allowed. Fail-open if the API is unreachable.
        var subscriptionExpired by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            val result = withContext(Dispatchers.IO) {
                try {
                    if (app.isAdmin) SubscriptionStatus()
                    else app.vaultStreamApi().getSubscriptionStatus(userId = app.userId)
                } catch (_: Exception) { null } // fail-open: don't lock users out if API is down
            }
            subscriptionExpired = result?.active == false
        }

        // Track the time of the last user activity
        var lastInteraction by remember { mutableStateOf(System.currentTimeMillis()) }
        // Whether the player screen is showing
        var playerShowing by remember { mutableStateOf(false) }
        // Count any navigation change as user activity.
        LaunchedEffect(navController.currentBackStackEntryAsState().value) { lastInteraction = System.currentTimeMillis() }
        // Listen for user touches anywhere in the app.
        LaunchedEffect(Unit) {
            (context as? android.app.Activity)?.window?.decorView?.apply {
                setOnTouchListener { v, _ ->
                    lastInteraction = System.currentTimeMillis()
                    v.performClick()
                    false
                }
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            NavHost(navController = navController, startDestination = "home") {
                composable("home") { HomeScreen(onMovieClick = { mediaId -> navController.navigate("movie/$mediaId") }, onTvClick = { mediaId -> navController.navigate("tv/$mediaId") }, onSearchClick = { navController.navigate("search") }, onFavoritesClick = { navController.navigate("favorites") }, onScreenerClick = { navController.navigate("screener") }, onSettingsClick = { navController.navigate("settings") }) }
                composable("movie/{mediaId}") { MovieScreen(onPlayClick = { mediaId -> navController.navigate("player/$mediaId") }, onStaffClick = { id, name -> navController.navigate("staff/$id?name=$name") }) }
                composable("tv/{mediaId}") { TvDetailsScreen(onBackClick = { navController.popBackStack() }, onEpisodeClick = { mediaId, season, episode -> navController.navigate("season/$mediaId?seasonNum=$season") }, onStaffClick = { id, name -> navController.navigate("staff/$id?name=$name") }) }
                composable("season/{mediaId}?seasonNum={seasonNum}") { SeasonScreen(onBackClick = { navController.popBackStack() }, onEpisodeClick = { mediaId, season, episode -> navController.navigate("player/$mediaId?season=$season&episode=$episode") }) }
                composable("player/{mediaId}?season={season}&episode={episode}") { PlayerScreen(onBackClick = { navController.popBackStack() }, onAddStreamClick = { navController.navigate("settings") }) }
                composable("player/{mediaId}") { PlayerScreen(onBackClick = { navController.popBackStack() }, onAddStreamClick = { navController.navigate("settings") }) }
                composable("staff/{staffId}") { InterviewScreen(onBackClick = { navController.popBackStack() }, onMediaClick = { mediaId, mediaType -> if (mediaType == com.ralretra.vaultstream.data.api.VaultStreamItemType.SERIES) navController.navigate("tv/$mediaId") else navController.navigate("movie/$mediaId") }) }
                composable("settings") { SettingsScreen(onBackClick = { navController.popBackStack() }) }
                composable("debug") {
                    com.ralretra.vaultstream.ui.screens.DebugScreen(onBackClick = { navController.popBackStack() })
                }
                composable("search") { SearchScreen(onStaffClick = { id, name -> navController.navigate("staff/$id?name=$name") }, onMediaClick = { mediaId, mediaType -> if (mediaType == VaultStreamItemType.SERIES) navController.navigate("tv/$mediaId") else navController.navigate("movie/$mediaId") }, onBackClick = { navController.popBackStack() }) }
                composable("favorites") { com.ralretra.vaultstream.ui.screens.FavoritesScreen(onMediaClick = { mediaId, mediaType -> if (mediaType == VaultStreamItemType.SERIES) navController.navigate("tv/$mediaId") else navController.navigate("movie/$mediaId") }, onBackClick = { navController.popBackStack() }) }
                composable("screener") { com.ralretra.vaultstream.ui.screens.ScreenerScreen(onMediaClick = { mediaId, mediaType -> if (mediaType == VaultStreamItemType.SERIES) navController.navigate("tv/$mediaId") else navController.navigate("movie/$mediaId") }, onBackClick = { navController.popBackStack() }) }
                composable("update") { UpdateScreen(updateVm = updateVm, onBackClick = { navController.popBackStack() }) }
                composable("status") { StatusScreen(onBackClick = { navController.popBackStack() }, onNavigateToUpdate = { navController.navigate("update") { launchSingleTop = true } }) }
                composable("request") { RequestBoardScreen(onBackClick = { navController.popBackStack() }) }
                composable("support") {
                    com.ralretra.vaultstream.ui.screens.SupportScreen(
                        onBackClick = { navController.popBackStack() },
                    )
                }
            }

            // Critical notices overlay. Rendered on top of the NavHost so the banner
            // pins above whatever screen is currently active. Only activates for
            // notices at level == "critical".
            //
            // Skipped while a player route is active.
            val backEntry by navController.currentBackStackEntryAsState()
            val currentRoute = backEntry?.destination?.route ?: ""
            val criticalNotices = app.notices.value.filter { it.level == "critical" }
            if (criticalNotices.isNotEmpty() && !currentRoute.startsWith("player")) {
                CriticalNoticeOverlay(
                    notices = criticalNotices,
                    onDismiss = { app.dismissCriticalNotice() },
                )
            }

            // Subscription-lockout overlay. When the subscription has expired,
            // block the whole UI behind this modal.
            if (subscriptionExpired) {
                SubscriptionExpiredOverlay()
            }
        }
    }
}
