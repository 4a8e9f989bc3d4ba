/*
 * Plays one title or episode: it fetches playback info, streams the HLS manifest through a Media3
 * ExoPlayer and reports progress back to the server. The fetch fills the playbackInfo state. That
 * state triggers one effect that sets up track selection, attaches an authenticated HLS source,
 * seeks to any saved resume point and starts playback, and a second effect that saves the position
 * every 30 seconds. One ExoPlayer, remembered for the whole composition, is shared by the
 * lifecycle observer, the effects and every PlayerView. Its listener feeds the log, telemetry and
 * the error state that drives the UI. TV and phone differ in size limits, back handling,
 * fullscreen control and layout.
 */
package com.ralretra.vaultstream.ui.screens

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.PlaybackInfo
import com.ralretra.vaultstream.data.api.PositionRequest
import com.ralretra.vaultstream.ui.isTelevision
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tag for addLog and the player-error log; the 30-second position reporter logs under a different
 * tag.
 */
private const val TAG = "VaultStreamPlayer"

/**
 * mediaId, season and episode select what is fetched. When episodeMediaId is above zero, it
 * replaces mediaId as the id under which positions are saved. onDismiss is called by error back
 * handling, the portrait back button, the second TV back press and the TV error timeout.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerScreen(
    mediaId: Int,
    season: Int?,
    episode: Int?,
    navController: NavController,
    episodeMediaId: Int = 0,
    onDismiss: () -> Unit = { navController.popBackStack() },
) {
    val context = LocalContext.current
    // Supplies apiClient, tokenStore, telemetry and the player log used throughout; the cast
    // throws if the application is another type.
    val app = context.applicationContext as VaultStreamApplication
    // Null when the context is not an Activity; every window, flag and orientation change below is
    // then skipped.
    val activity = context as? Activity
    // Decides the device string sent to the API, the video size constraints, which back handler is
    // active and which layout is drawn.
    val isTv = isTelevision()

    var playbackInfo by remember { mutableStateOf<PlaybackInfo?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Starts true and is cleared once the fetch succeeds or fails; no shown code sets it back to
    // true.
    var loading by remember { mutableStateOf(true) }
    // Starts true on TV, but on TV nothing reads it for layout, because the mobile back handler
    // and the fullscreen effect are both gated by !isTv.
    val isFullscreen = remember { mutableStateOf(isTv) }
    // Holds the same ExoPlayer as player; it is set inside the remember block, and the dispose
    // effect releases the player through it and then nulls it.
    val playerHolder = remember { mutableStateOf<ExoPlayer?>(null) }
    // Points to whichever PlayerView an AndroidView factory created most recently; TV back
    // handling and the focus request read it.
    val playerViewRef = remember { mutableStateOf<PlayerView?>(null) }

    // Back button handling
    BackHandler(enabled = (isFullscreen.value && !isTv) || (error != null && !isTv)) {
        // Mobile only: with an error showing, back leaves the screen. Otherwise back leaves
        // fullscreen, and the fullscreen effect then restores free orientation.
        if (error != null) {
            onDismiss()
        } else {
            isFullscreen.value = false
        }
    }

    // Hide the navigation bar on mobile
    if (!isTv) {
        // Keyed on Unit, so this runs once per entry into the screen. Navigation bars can still be
        // revealed briefly by a swipe, and onDispose shows them again on exit.
        DisposableEffect(Unit) {
            if (activity != null) {
                val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
                controller.hide(WindowInsetsCompat.Type.navigationBars())
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
            onDispose {
                activity?.let {
                    WindowInsetsControllerCompat(it.window, it.window.decorView)
                        .show(WindowInsetsCompat.Type.navigationBars())
                }
            }
        }
    }

    // Keep screen awake while playing
    // The flag is held for the whole time this screen is composed, paused or not, and cleared on
    // dispose.
    DisposableEffect(Unit) {
        // The window is captured once so that dispose clears the flag on the same window it was
        // added to.
        val window = activity?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    // Fetch playback info
    LaunchedEffect(mediaId, season, episode) {
        // Keyed on mediaId, season and episode; a change to any of them cancels the running fetch
        // and starts a new one.
        addLog(app, "Fetching playback info for media=$mediaId season=$season episode=$episode")
        try {
            // The fourth argument tells the API whether this client is a TV or a phone. A non-null
            // result triggers both effects keyed on playbackInfo.
            playbackInfo = app.apiClient.api.getPlaybackInfo(
                mediaId, season, episode,
                if (isTv) "android_tv" else "android_phone",
            )
            loading = false
            addLog(app, "Got manifest: ${playbackInfo?.manifestUrl} encrypted=${playbackInfo?.encrypted}")
        } catch (e: Exception) {
            // The message drives the error text, the error branch of both back handlers and, on
            // TV, the 5-second auto-dismiss.
            error = e.message
            loading = false
            addLog(app, "ERROR fetching playback info: ${e.message}")
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Built once per composition. Playback starts after 3 s of buffered media (5 s after a
    // rebuffer), and the buffer grows toward 90 s minimum and 180 s maximum. Time targets take
    // priority over the byte-size target.
    val player = remember {
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                90000,   // minBufferMs: 90s
                180000,  // maxBufferMs: 180s
                3000,    // bufferForPlaybackMs: 3s
                5000,    // bufferForPlaybackAfterRebufferMs: 5s
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        val telemetry = app.telemetry
        // Any non-null season labels every telemetry report for this player as an episode;
        // otherwise the label is movie.
        val contentType = if (season != null) "tv_episode" else "movie"

        // Prefers H.264. On TV, video variants smaller than 1920x800 fall outside the constraints;
        // on a phone, variants larger than 1280x720 do. For example, a 1280x720 variant fits on a
        // phone but not on TV. The media effect clears these limits when segments are aligned.
        val trackSelector = androidx.media3.exoplayer.trackselection.DefaultTrackSelector(context).apply {
            parameters = buildUponParameters()
                .setPreferredVideoMimeType(MimeTypes.VIDEO_H264)
                .apply {
                    if (isTv) {
                        setMinVideoSize(1920, 800)
                    } else {
                        setMaxVideoSize(1280, 720)
                    }
                }
                .build()
        }

        ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .build().apply {
            // Auto-play on start
            playWhenReady = true
            // Logs every callback. Only buffering, ready, ended and error go to telemetry.
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    val stateName = when(state) {
                        Player.STATE_IDLE -> "IDLE"
                        Player.STATE_BUFFERING -> "BUFFERING"
                        Player.STATE_READY -> "READY"
                        Player.STATE_ENDED -> "ENDED"
                        else -> "STATE_$state"
                    }
                    addLog(app, "State: $stateName (pos=${currentPosition}ms)")
                    when (state) {
                        Player.STATE_BUFFERING -> telemetry.report(mediaId, contentType, "buffering")
                        // Fires on every entry into READY, including after each rebuffer or seek,
                        // so one viewing can report playback_started many times.
                        Player.STATE_READY -> telemetry.report(mediaId, contentType, "playback_started")
                        Player.STATE_ENDED -> telemetry.report(mediaId, contentType, "ended")
                    }
                }
                // Logs with the stack trace, reports the error code name, message and current
                // position to telemetry, then sets error. That shows the red text and, on TV,
                // starts the auto-dismiss.
                override fun onPlayerError(playbackError: PlaybackException) {
                    val msg = "PLAYER ERROR: ${playbackError.errorCodeName} — ${playbackError.localizedMessage}"
                    Log.e(TAG, msg, playbackError)
                    addLog(app, msg)
                    if (playbackError.cause != null) {
                        addLog(app, "  cause: ${playbackError.cause?.message}")
                    }
                    telemetry.report(
                        mediaId, contentType, "error",
                        playbackError.errorCodeName,
                        playbackError.localizedMessage ?: "unknown",
                        mapOf("position_ms" to currentPosition.toString()),
                    )
                    error = msg
                }
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    addLog(app, if (isPlaying) "Playing" else "Paused/Buffering")
                }
                override fun onIsLoadingChanged(isLoading: Boolean) {
                    addLog(app, if (isLoading) "Loading: true" else "Loading: false")
                }
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    addLog(app, "PlayWhenReady: $playWhenReady reason=$reason")
                }
                // Counts track groups, not individual tracks, per type. Every text track is logged
                // with its selection flag, but only the selected video format is logged. The index
                // i is relative to its own group.
                override fun onTracksChanged(tracks: Tracks) {
                    val textTracks = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
                    addLog(app, "Tracks: video=${tracks.groups.count { it.type == C.TRACK_TYPE_VIDEO }} audio=${tracks.groups.count { it.type == C.TRACK_TYPE_AUDIO }} text=${textTracks.size}")
                    for (group in textTracks) {
                        for (i in 0 until group.length) {
                            val fmt = group.getTrackFormat(i)
                            addLog(app, "  Text[$i]: label=${fmt.label} lang=${fmt.language} sel=${group.isTrackSelected(i)}")
                        }
                    }
                    val videoTracks = tracks.groups.filter { it.type == C.TRACK_TYPE_VIDEO }
                    for (group in videoTracks) {
                        for (i in 0 until group.length) {
                            if (group.isTrackSelected(i)) {
                                val vfmt = group.getTrackFormat(i)
                                addLog(app, "  Variant[$i]: res=${vfmt.width}x${vfmt.height} bw=${vfmt.bitrate} sel=true")
                            }
                        }
                    }
                }
                override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
                    val reasonName = when(reason) {
                        Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> "AUTO_TRANSITION"
                        Player.DISCONTINUITY_REASON_SEEK -> "SEEK"
                        Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> "SEEK_ADJUSTMENT"
                        Player.DISCONTINUITY_REASON_SKIP -> "SKIP"
                        Player.DISCONTINUITY_REASON_REMOVE -> "REMOVE"
                        Player.DISCONTINUITY_REASON_INTERNAL -> "INTERNAL"
                        else -> "REASON_$reason"
                    }
                    addLog(app, "Discontinuity: pos=${oldPosition.positionMs}->${newPosition.positionMs} reason=$reasonName media=${oldPosition.mediaItemIndex}->${newPosition.mediaItemIndex}")
                }
                override fun onVideoSizeChanged(videoSize: androidx.media3.common.VideoSize) {
                    addLog(app, "VideoSize: ${videoSize.width}x${videoSize.height} unappliedRotation=${videoSize.unappliedRotationDegrees} pixelRatio=${videoSize.pixelWidthHeightRatio}")
                }
            })
            // Runs inside apply, so the holder is filled as soon as the player is built, before
            // any effect or view uses it.
            playerHolder.value = this
        }
    }

    // Pause or stop clears playWhenReady and resume sets it again, so a video the user paused
    // before backgrounding starts playing on return. While playWhenReady is false, the position
    // reporter skips its save.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> player.playWhenReady = false
                Lifecycle.Event.ON_RESUME -> player.playWhenReady = true
                Lifecycle.Event.ON_DESTROY -> { player.stop(); player.release() }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Set media source
    LaunchedEffect(playbackInfo) {
        // Does nothing while playbackInfo is null; it reruns for every new non-null value.
        playbackInfo?.let { info ->
            try {
                // The token is read once here. When present, it is sent as a Bearer header on
                // every manifest and segment request made through this factory.
                val token = app.tokenStore.getToken()
                addLog(app, "Setting media: ${info.manifestUrl}" + if (token != null) " (auth)" else " (no auth)")
                val dataSourceFactory = androidx.media3.datasource.DefaultHttpDataSource.Factory().apply {
                    if (token != null) {
                        setDefaultRequestProperties(mapOf("Authorization" to "Bearer $token"))
                    }
                }

                // Allow adaptive bitrate when segments are aligned
                if (info.segmentsAligned) {
                    val selector = player.trackSelector as? androidx.media3.exoplayer.trackselection.DefaultTrackSelector
                    selector?.parameters?.buildUpon()
                        ?.setPreferredVideoMimeType(androidx.media3.common.MimeTypes.VIDEO_H264)
                        ?.clearVideoSizeConstraints()
                        ?.build()?.let {
                            (player.trackSelector as androidx.media3.exoplayer.trackselection.DefaultTrackSelector).parameters = it
                            addLog(app, "Segments aligned — Adaptive ABR (no resolution lock)")
                        }
                }

                // Apply subtitle preference from settings
                val subLang = context.getSharedPreferences("vaultstream", Context.MODE_PRIVATE)
                    .getString("subtitle_lang", "none") ?: "none"
                val selector = player.trackSelector as? androidx.media3.exoplayer.trackselection.DefaultTrackSelector
                if (selector != null) {
                    // Set before setMediaSource and prepare, so the first track selection already
                    // uses these parameters.
                    selector.parameters = selector.parameters.buildUpon().apply {
                        setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        setSelectUndeterminedTextLanguage(true)
                        if (subLang != "none") {
                            setPreferredTextLanguage(subLang)
                        }
                    }.build()
                    addLog(app, "Subtitle pref: $subLang (undetermined=true)")
                }

                // Built on dataSourceFactory so that the auth header reaches the HLS requests.
                player.setMediaSource(
                    HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(info.manifestUrl)))
                )
                player.prepare()
                // Seeks only for a positive saved position, converted from seconds to
                // milliseconds: 754.5 s becomes 754500 ms. A null or zero position starts from the
                // beginning.
                info.resumePosition?.let { rp ->
                    if (rp.positionSeconds > 0) {
                        val resumeMs = (rp.positionSeconds * 1000).toLong()
                        player.seekTo(resumeMs)
                        addLog(app, "Resumed from ${rp.positionSeconds}s")
                    }
                }
                player.play()
                addLog(app, "Playback started")
            } catch (e: Exception) {
                // Any exception during setup replaces the UI with this message; on TV it also
                // starts the auto-dismiss.
                error = "Player error: ${e.message}"
                addLog(app, "ERROR setting media: ${e.message}")
            }
        }
    }

    // Report playback position every 30 seconds
    LaunchedEffect(playbackInfo) {
        // Keyed on playbackInfo, so a new value restarts the loop. The first save happens 30 s
        // after playback info arrives.
        if (playbackInfo == null) return@LaunchedEffect
        while (true) {
            delay(30_000)
            try {
                // Converts milliseconds to seconds, for example 125000 ms to 125.0. While the
                // duration is unknown it is not positive, so dur is sent as null.
                val pos = player.currentPosition / 1000.0
                val dur = if (player.duration > 0) player.duration / 1000.0 else null
                Log.d("VaultStream", "position report: pos=$pos dur=$dur mediaId=$mediaId")
                // Saves only when some time has played and playback is wanted, so paused or
                // backgrounded sessions send nothing.
                if (pos > 0 && player.playWhenReady) {
                    // An episode id above zero is used in place of mediaId.
                    val result = app.apiClient.api.putPlaybackPosition(
                        if (episodeMediaId > 0) episodeMediaId else mediaId,
                        PositionRequest(pos, dur)
                    )
                    // Goes straight to the player log, not through addLog, so it skips the
                    // VaultStreamPlayer logcat tag.
                    app.addPlayerLog("Position saved: ${pos}s / ${dur}s → ${result["status"]}")
                }
            } catch (e: Exception) {
                // A failed save is logged and the loop keeps running; the next attempt comes 30 s
                // later.
                app.addPlayerLog("Position report FAILED: ${e.message}")
            }
        }
    }

    // Orientation + fullscreen chrome control — mobile only
    LaunchedEffect(isFullscreen.value) {
        // This also runs on first composition. On a phone that starts with fullscreen flags
        // cleared and orientation unspecified; entering fullscreen locks the screen to sensor
        // landscape.
        if (!isTv && activity != null) {
            if (isFullscreen.value) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    // Auto-dismiss on error (TV)
    LaunchedEffect(error) {
        // Keyed on error, so a new message restarts the 5-second delay. Clearing error cancels a
        // pending dismiss.
        if (error != null && isTv) {
            delay(5000)
            onDismiss()
        }
    }

    // Release the player and restore the window when leaving the screen
    DisposableEffect(Unit) {
        // Releases the player through the holder and restores the fullscreen flag and orientation
        // that the fullscreen effect may have changed.
        onDispose {
            playerHolder.value?.release()
            playerHolder.value = null
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            addLog(app, "Player released")
        }
    }

    if (isTv) {
        // TV: back hides visible controls; otherwise the first press shows a warning and the second exits
        val controlsVisible = remember { mutableStateOf(false) }
        val exitWarning = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        // Keeps the running reset job so that a new warning cancels the old timer instead of
        // letting it clear the fresh warning early.
        val exitTimer = remember { mutableStateOf<kotlinx.coroutines.Job?>(null) }
        // Checked in order: an error dismisses, and visible controls are hidden with playback
        // resumed. Otherwise the first press shows a warning, and a second press within 3 s exits.
        // For example, presses at 0 s and 2 s exit. After a press at 0 s, the warning clears at 3
        // s, so a press at 4 s warns again.
        BackHandler(enabled = isTv) {
            if (error != null) {
                onDismiss()
            } else if (controlsVisible.value) {
                val pv = playerViewRef.value
                pv?.player?.play()
                pv?.hideController()
                // Focus is requested after a delay of 250 ms so that the view takes D-pad input
                // again once the controller is gone.
                pv?.postDelayed({ pv.requestFocus() }, 250)
            } else if (!exitWarning.value) {
                exitWarning.value = true
                exitTimer.value?.cancel()
                exitTimer.value = scope.launch {
                    delay(3000)
                    exitWarning.value = false
                }
                // Don't dismiss — let next back exit
            } else {
                // Second back within 3 seconds → exit player
                onDismiss()
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart,
        ) {
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        this.player = player
                        useController = true
                        // Hides the controller after 6 s without input.
                        setControllerShowTimeoutMs(6000)
                        setShowSubtitleButton(true)
                        // Focusable for D-pad keys but not in touch mode.
                        isFocusable = true
                        isFocusableInTouchMode = false
                        // Mirrors controller visibility into controlsVisible for the back handler
                        // and refocuses the view whenever the controls hide.
                        setControllerVisibilityListener(
                            androidx.media3.ui.PlayerView.ControllerVisibilityListener { visibility ->
                                controlsVisible.value = visibility == View.VISIBLE
                                if (visibility != View.VISIBLE) {
                                    requestFocus()
                                }
                            }
                        )
                        playerViewRef.value = this
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
            // Give the player view focus for D-pad input
            LaunchedEffect(Unit) {
                // Runs once; if no PlayerView exists yet, the ref is null and no focus is
                // requested.
                playerViewRef.value?.requestFocus()
            }
            // The spinner and error text are drawn over the video view, which stays in place on
            // TV.
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color.White)
            }
            error?.let { msg ->
                Text(text = msg, modifier = Modifier.align(Alignment.Center).padding(16.dp), color = Color.Red)
            }
            // First-back indicator
            if (exitWarning.value) {
                Surface(
                    modifier = Modifier.align(Alignment.TopStart).padding(16.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = Color.Black.copy(alpha = 0.7f),
                ) {
                    Text("Press back again to exit")
                }
            }
        }
    } else {
        // Mobile
        if (isFullscreen.value) {
            // Fullscreen landscape: pure video, system bars hidden
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentAlignment = Alignment.TopStart,
            ) {
                // Switching modes creates a new PlayerView attached to the same player; the ref
                // then points to the newest view.
                AndroidView(
                    factory = { ctx ->
                        PlayerView(ctx).apply {
                            this.player = player
                            useController = true
                            setShowSubtitleButton(true)
                            playerViewRef.value = this
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        } else {
            // Portrait: title bar with back button
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text("") },
                        navigationIcon = {
                            IconButton(onClick = onDismiss) {
                                Text("◀", color = Color.White)
                            }
                        },
                        actions = {
                            IconButton(onClick = { isFullscreen.value = true }) {
                                Text("⛶", color = Color.White)
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = Color.Black.copy(alpha = 0.7f),
                        ),
                    )
                },
            ) { padding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .background(Color.Black),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The view is created only after loading ends without an error, so the
                    // portrait layout shows either a spinner, the error message or the video.
                    if (loading) {
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color.White)
                    } else if (error != null) {
                        Text(text = error!!, modifier = Modifier.align(Alignment.Center).padding(16.dp), color = Color.Red)
                    } else {
                        AndroidView(
                            factory = { ctx ->
                                PlayerView(ctx).apply {
                                    this.player = player
                                    useController = true
                                    setShowSubtitleButton(true)
                                    playerViewRef.value = this
                                }
                            },
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Writes each message to logcat under TAG and to the application's player log.
 */
private fun addLog(app: VaultStreamApplication, msg: String) {
    Log.d(TAG, msg)
    app.addPlayerLog(msg)
}
