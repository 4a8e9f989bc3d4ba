/*
 * Casts a backend HLS stream to a Google Cast receiver and provides a dialog for choosing the
 * receiver. `loadOnCastSession` asks the backend for a cast stream path, joins it to the stored
 * server URL, wraps it in Cast media metadata and hands it to the session's remote media client.
 * `CastDevicePickerDialog` registers a `MediaRouter` callback while it is shown, and every route
 * event reruns `refreshRoutes`. That function writes the filtered route list into a Compose state
 * that drives the list. Tapping a route ends the current session before selecting the new route,
 * and a separate row ends the session without selecting anything.
 */
package com.ralretra.vaultstream.cast

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.CastCreateRequest
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.images.WebImage

/**
 * Google Cast helpers.
 *
 * - [loadOnCastSession] requests a cast token and HLS stream URL from the
 *   backend and loads it into the active [CastSession]'s remote media client.
 * - [CastDevicePickerDialog] lists discoverable Cast receivers and lets the
 *   user route the stream to one.
 */

/**
 * Request a cast token for [mediaId] and load the resulting HLS stream onto
 * the active [CastSession]. Returns the media title, or an empty string.
 */
suspend fun loadOnCastSession(
    app: VaultStreamApplication,
    session: CastSession,
    mediaId: Int,
    posterUrl: String?
): String {
    // This suspending backend call has no try/catch here, so network or HTTP failures propagate to
    // the caller before anything is sent to the receiver.
    val response = app.apiClient.api.createCastToken(CastCreateRequest(mediaId))
    // This is plain string concatenation with no separator inserted, so exactly one side must
    // supply the slash between host and path.
    val fullHlsUrl = app.tokenStore.serverUrl + response.streamUrl

    // The title falls back to a fixed label when the backend sends none, and a poster image is
    // attached only when a non-empty URL was passed.
    val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
        putString(MediaMetadata.KEY_TITLE, response.mediaTitle ?: "VaultStream")
        if (!posterUrl.isNullOrEmpty()) {
            addImage(WebImage(Uri.parse(posterUrl)))
        }
    }

    // The full URL serves as the content id, and the HLS MIME type tells the receiver to treat it
    // as a playlist rather than a single file.
    val mediaInfo = MediaInfo.Builder(fullHlsUrl)
        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
        .setContentType("application/vnd.apple.mpegurl")
        .setMetadata(metadata)
        .build()

    // When the session has no remote media client, the load is silently skipped. The load request
    // is not awaited, so returning does not mean playback started.
    session.remoteMediaClient?.load(
        MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setAutoplay(true)
            .build()
    )

    // The title is returned even when the load above was skipped.
    return response.mediaTitle ?: ""
}

/**
 * Device-picker dialog. Discovers Cast receivers via a [MediaRouter]
 * [MediaRouter.Callback] and shows them in a list. Tapping a device ends any
 * current session and selects that route.
 */
@Composable
fun CastDevicePickerDialog(
    app: VaultStreamApplication,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // The router lookup is remembered so that recompositions reuse one instance, which is the same
    // one the callback is registered on and removed from.
    val mediaRouter = remember { MediaRouter.getInstance(context) }

    // This selector is shared by callback registration and `refreshRoutes`, so discovery and
    // filtering agree on which routes count as Cast receivers.
    val selector = remember {
        MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
            .build()
    }

    // The list starts empty, so the "Searching" row shows until the first refresh finds a matching
    // route.
    val routes = remember { mutableStateOf<List<MediaRouter.RouteInfo>>(emptyList()) }

    // This is read on each recomposition but not observed, so a session starting or ending
    // elsewhere only shows up when something else recomposes the dialog.
    val currentSession = app.castContext?.sessionManager?.currentCastSession

    // Id of the selected route while a Cast session is active, if any.
    val connectedRouteId = remember(currentSession) {
        // The value is recomputed only when the session reference changes. Any exception from the
        // router yields null, in which case no row is marked Connected.
        try {
            mediaRouter.selectedRoute.takeIf { currentSession != null }?.id
        } catch (_: Exception) {
            null
        }
    }

    // Keyed on `Unit`, the callback is registered once for as long as the dialog stays in
    // composition.
    DisposableEffect(Unit) {
        // All three events rebuild the whole list from the router instead of patching it, so adds,
        // removals and changes are handled identically.
        val callback = object : MediaRouter.Callback() {
            override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
                refreshRoutes(mediaRouter, selector, routes)
            }
            override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
                refreshRoutes(mediaRouter, selector, routes)
            }
            override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
                refreshRoutes(mediaRouter, selector, routes)
            }
        }
        // Active scanning runs only while the callback is registered, which means only while the
        // dialog is on screen.
        mediaRouter.addCallback(selector, callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)
        // This initial refresh picks up routes the router already knew about before any callback
        // fires.
        refreshRoutes(mediaRouter, selector, routes)
        onDispose { mediaRouter.removeCallback(callback) }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Connect Chromecast") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // There is no timeout, so with no receivers the spinner and text stay until the
                // dialog is closed.
                if (routes.value.isEmpty()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color(0xFF00BCD4)
                        )
                        Spacer(Modifier.width(12.dp))
                        Text("Searching for devices…", color = Color.White.copy(alpha = 0.7f))
                    }
                } else {
                    // Each route is tagged as active only when its id equals the route id captured
                    // while a session existed.
                    routes.value.forEach { route ->
                        val isActive = route.id == connectedRouteId
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // End any existing session before routing to the new device.
                                    try {
                                        // Passing `true` also asks the receiver to stop playback.
                                        // Failures are swallowed so that the new route is still
                                        // selected.
                                        app.castContext?.sessionManager?.endCurrentSession(true)
                                    } catch (_: Exception) { /* no existing session */ }
                                    // The dialog closes right after requesting the route and does
                                    // not wait for the new session to connect.
                                    mediaRouter.selectRoute(route)
                                    onDismiss()
                                }
                                .padding(horizontal = 4.dp, vertical = 12.dp),
                            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(text = "📺", fontSize = 18.sp)
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = route.name,
                                    color = Color.White,
                                    fontWeight = FontWeight.Medium
                                )
                                // The description is a nullable `CharSequence`, so it is checked
                                // for null or empty before being converted to text.
                                if (!route.description.isNullOrEmpty()) {
                                    Text(
                                        text = route.description.toString(),
                                        color = Color.White.copy(alpha = 0.5f),
                                        fontSize = 12.sp
                                    )
                                }
                            }
                            if (isActive) {
                                Text("Connected", color = Color(0xFF00BCD4), fontSize = 12.sp)
                            }
                        }
                    }
                }

                // This row appears only if a session existed when the dialog last composed.
                if (currentSession != null) {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                try {
                                    // The dialog is dismissed whether or not ending the session
                                    // succeeded.
                                    app.castContext?.sessionManager?.endCurrentSession(true)
                                } catch (_: Exception) {}
                                onDismiss()
                            }
                            .padding(horizontal = 4.dp, vertical = 12.dp),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text("■ Stop casting", color = Color(0xFFF44336), fontWeight = FontWeight.Medium)
                    }
                }
            }
        },
        containerColor = Color(0xFF1A1A2E)
    )
}

/**
 * Keeps only routes that match the Cast selector and drops the system default route, which is
 * local playback on the device itself.
 */
private fun refreshRoutes(
    mediaRouter: MediaRouter,
    selector: MediaRouteSelector,
    routes: MutableState<List<MediaRouter.RouteInfo>>
) {
    val all = mediaRouter.routes
    // Assigning a new list instance triggers recomposition of the dialog that reads this state.
    routes.value = all.filter { route ->
        route.matchesSelector(selector) && !route.isDefault
    }
}
