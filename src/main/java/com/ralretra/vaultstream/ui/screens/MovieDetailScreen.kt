/*
 * Shows one movie's details, fetched through the application's repository, and keeps its favorite
 * flag in step with the server. The screen composable holds the movie, loading, error and favorite
 * flags in remembered state. A DisposableEffect keyed on mediaId and the lifecycle owner runs an
 * initial load and also re-fetches quietly on every resume. The favorite toggle flips the flag at
 * once and reverts it if the server call fails. Rendering picks spinner, error or content from
 * those flags, with TV and touch layouts differing in spacing, focus handling and back button, and
 * CastCard draws each entry of the cast row.
 */
package com.ralretra.vaultstream.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.CastMember
import com.ralretra.vaultstream.data.api.MediaDetail
import com.ralretra.vaultstream.ui.isTelevision
import com.ralretra.vaultstream.ui.components.CastDetailButtons
import com.ralretra.vaultstream.ui.components.ReportIssueSheet
import kotlinx.coroutines.launch

// ─────────────────────────────────────────────────────────────────────────────
// MovieDetailScreen
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Full-screen detail view for a movie.
 *
 *  - Poster background (backdrop as fallback) with gradient scrim.
 *  - Favorite toggle, refreshed from the server on every resume.
 *  - Genre chips, subtitle languages, YouTube trailer button, cast row.
 *  - TV: no back button, focus-highlighted heart.
 */
@Composable
fun MovieDetailScreen(
    mediaId: Int,
    navController: NavController,
    onDismiss: () -> Unit = { navController.popBackStack() },
    onPlay: (Int) -> Unit = { mid -> navController.navigate("player/$mid") },
) {
    // Stays null until some load succeeds; after that it is only replaced by a newer successful
    // result and never set back to null, which is what the many movie!! reads below depend on.
    var movie by remember { mutableStateOf<MediaDetail?>(null) }
    // Starts true and is set false exactly once, by the initial load, whether it succeeds or
    // fails; resume refreshes never touch it, so they never bring the spinner back.
    var isLoading by remember { mutableStateOf(true) }
    // Written only by the initial load, and only when that load fails while movie is still null.
    var error by remember { mutableStateOf<String?>(null) }
    // Written by the initial load, by every resume and by the toggle; a failed checkFavorite call
    // reads as false through getOrDefault.
    var isFavorited by remember { mutableStateOf(false) }
    // True from a favorite click until its add or remove call returns; both heart variants are
    // disabled while it is set, and the click handler ignores taps meanwhile.
    var isFavoriting by remember { mutableStateOf(false) }
    // Coroutines launched here are cancelled when the screen leaves the composition, so late
    // results are never written to discarded state.
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // The cast requires the application class to be VaultStreamApplication; any other Application
    // subclass makes this throw ClassCastException.
    val app = context.applicationContext as VaultStreamApplication
    // Chooses the TV or touch variant of spacing, heart button, back button and cast cards below.
    val isTV = isTelevision()

    // Keyed on mediaId and lifecycleOwner: if either changes, the old observer is removed and a
    // new observer plus a fresh initial load start for the new values.
    DisposableEffect(mediaId, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Each resume launches a separate coroutine, and earlier ones are not cancelled,
                // so overlapping refreshes can finish in any order and the last one to finish
                // decides the shown values.
                scope.launch {
                    // Silent refresh — no loading spinner
                    val result = app.repository.getMovieDetail(mediaId)
                    // A failed refresh leaves whatever movie is already shown untouched.
                    result.getOrNull()?.let { movie = it }
                    // Sync favorite state from server on resume
                    val favResult = app.repository.checkFavorite(mediaId)
                    // A failed check here sets false, so a filled heart can turn empty after a
                    // resume if the server call fails.
                    isFavorited = favResult.getOrDefault(false)
                }
            }
        }
        // Adding the observer while the lifecycle is already resumed makes androidx Lifecycle
        // deliver ON_RESUME to it right away, so a resume refresh normally runs alongside the
        // initial load below; that race is why the failure branch checks movie before showing an
        // error.
        lifecycleOwner.lifecycle.addObserver(observer)

        // Initial load
        scope.launch {
            // Load movie detail, then favorite state
            val movieResult = app.repository.getMovieDetail(mediaId)
            // A failure shows the error only if nothing has loaded yet. A resume refresh that
            // already filled movie takes priority, and a later failure never hides data already
            // shown. Either way the spinner ends.
            movieResult.fold(
                onSuccess = { detail ->
                    movie = detail
                    isLoading = false
                },
                onFailure = { err ->
                    if (movie == null) {
                        // "Failed" is used when the exception carries no message.
                        error = err.message ?: "Failed"
                    }
                    isLoading = false
                },
            )

            // Runs only after the detail call has returned, whether it succeeded or failed, so the
            // two requests are sequential rather than parallel.
            val favResult = app.repository.checkFavorite(mediaId)
            isFavorited = favResult.getOrDefault(false)
        }
        // Removing the observer stops further resume refreshes; coroutines already launched keep
        // running until the composition's scope is cancelled.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // ── Favorite toggle: optimistic + revert on failure ───────────────────────
    val onFavoriteClick: () -> Unit = {
        if (!isFavoriting) {
            // Set synchronously inside the click, before the coroutine starts, so a second tap
            // arriving before the coroutine runs already sees true and is dropped.
            isFavoriting = true

            scope.launch {
                // Read inside the coroutine so the revert restores the exact value that was
                // flipped.
                val previousState = isFavorited
                // Example: an empty heart (false) becomes filled (true) at once, addFavorite is
                // called, and if it fails the heart returns to empty.
                isFavorited = !previousState  // Optimistic update
                // Branches on the new value: true means the user just favorited, so add; false
                // means remove.
                val result = if (isFavorited) {
                    app.repository.addFavorite(mediaId)
                } else {
                    app.repository.removeFavorite(mediaId)
                }
                // On success the optimistic value is kept as is, with no server re-check here; the
                // next resume re-reads it via checkFavorite.
                result.fold(
                    onSuccess = { },
                    onFailure = {
                        // Revert optimistic update
                        isFavorited = previousState
                    },
                )
                // Cleared on both outcomes, re-enabling the heart button.
                isFavoriting = false
            }
        }
    }

    // This dark fill shows under the spinner and wherever the poster does not cover, and the scrim
    // gradient fades into the same color.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D12))) {
        // ── Poster background with gradient scrim ───────────────────────────
        val bgUrl = movie?.posterUrl ?: movie?.backdropUrl
        // Poster wins over backdrop; example: posterUrl null and backdropUrl set gives the
        // backdrop. The image waits until loading ends, so the spinner sits on the plain dark
        // fill.
        if (bgUrl != null && !isLoading) {
            AsyncImage(
                model = bgUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // Gradient scrim so text is readable over the poster
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Transparent,
                            Color(0xCC0D0D12),
                            Color(0xFF0D0D12),
                        ),
                    ),
                ),
        )

        // Branch order matters: loading is checked before error, and error before movie, so only
        // one of spinner, error or content is drawn.
        when {
            // Centered over the full screen; shown only until the initial load resolves.
            isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator()
            }

            // The error view replaces all content, and no back arrow is drawn here, so Close is
            // the on-screen way out.
            error != null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The !! only re-reads the delegated state that this branch's condition has
                    // just found non-null.
                    Text(error!!, color = Color.White)
                    // Close calls onDismiss, which by default pops the back stack.
                    Button(onClick = onDismiss) { Text("Close") }
                }
            }

            // Every movie!! inside this branch relies on this check plus the rule that movie is
            // never reset to null.
            movie != null -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The top gap leaves part of the poster visible above the info panel: 280dp on
                    // touch devices, 56dp on TV.
                    Spacer(modifier = Modifier.height(if (isTV) 56.dp else 280.dp))

                    // ── Info surface ─────────────────────────────────────────
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
                        color = Color.Black.copy(alpha = 0.55f),
                    ) {
                        // spacedBy(8.dp) sets the gap between every section below, so hidden
                        // sections leave no empty gaps.
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // ── Title row with favorite ──────────────────────
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // weight(1f) lets the title take all leftover width and wrap,
                                // which keeps the heart pinned at the right edge.
                                Text(
                                    text = movie!!.title,
                                    color = Color.White,
                                    style = MaterialTheme.typography.headlineSmall,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.weight(1f),
                                )
                                // The TV heart is a plain clickable Box whose interaction source
                                // feeds focus into the icon tint; indication is null, so focus
                                // shows only through color, not a ripple.
                                if (isTV) {
                                    // Remembered so the same interaction source, and therefore the
                                    // same focus state, survives recompositions.
                                    val heartInteraction = remember { MutableInteractionSource() }
                                    // True while D-pad focus sits on this heart; read only by the
                                    // tint below.
                                    val heartFocused by heartInteraction.collectIsFocusedAsState()
                                    Box(
                                        modifier = Modifier
                                            .size(40.dp)
                                            .clickable(
                                                interactionSource = heartInteraction,
                                                indication = null,
                                                enabled = !isFavoriting,
                                            ) { onFavoriteClick() },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Icon(
                                            imageVector = if (isFavorited) Icons.Filled.Favorite
                                            else Icons.Outlined.FavoriteBorder,
                                            contentDescription = if (isFavorited) "Unfavorite" else "Favorite",
                                            modifier = Modifier.size(22.dp),
                                            tint = when {
                                                // Favorited pink takes priority over focus cyan, so
                                                // a filled heart looks the same whether focused or
                                                // not.
                                                isFavorited -> Color(0xFFFF4081)
                                                heartFocused -> Color(0xFF00BCD4)
                                                else -> Color.White
                                            },
                                        )
                                    }
                                } else {
                                    // The touch variant uses IconButton with its default ripple
                                    // and is disabled while a toggle is in flight.
                                    IconButton(
                                        onClick = onFavoriteClick,
                                        modifier = Modifier.size(40.dp),
                                        enabled = !isFavoriting,
                                    ) {
                                        Icon(
                                            imageVector = if (isFavorited) Icons.Filled.Favorite
                                            else Icons.Outlined.FavoriteBorder,
                                            contentDescription = if (isFavorited) "Unfavorite" else "Favorite",
                                            tint = if (isFavorited) Color(0xFFFF4081) else Color.White,
                                        )
                                    }
                                }
                            }

                            // ── Year · rating · runtime ──────────────────────
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // Each item appears only when non-null; example: year null, rating
                                // 7.8 and runtime 132 show just "★ 7.8" and "132 min".
                                if (movie!!.year != null) Text(movie!!.year.toString(), fontSize = 14.sp, color = Color.White.copy(alpha = 0.8f))
                                if (movie!!.imdbRating != null) Text("★ ${movie!!.imdbRating}", fontSize = 14.sp, color = Color(0xFFFFD700), fontWeight = FontWeight.Bold)
                                if (movie!!.runtime != null) Text("${movie!!.runtime} min", fontSize = 13.sp, color = Color.White.copy(alpha = 0.6f))
                            }

                            // ── Genre chips ──────────────────────────────────
                            if (movie!!.genres.isNotEmpty()) {
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                                    // Only the first four genres are shown; any beyond that are
                                    // dropped, which keeps the chip row to one line of at most
                                    // four chips.
                                    movie!!.genres.take(4).forEach { genre ->
                                        Surface(
                                            shape = RoundedCornerShape(4.dp),
                                            color = Color.White.copy(alpha = 0.12f),
                                        ) {
                                            Text(
                                                text = genre,
                                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                                color = Color.White.copy(alpha = 0.8f),
                                                fontSize = 14.sp,
                                            )
                                        }
                                    }
                                }
                            }

                            // ── Play / detail buttons ────────────────────────
                            CastDetailButtons(
                                app,
                                isTV,
                                mediaId,
                                movie?.posterUrl,
                                "player/$mediaId",
                                { _: String -> onPlay(mediaId) },
                            )

                            // ── Trailer button ───────────────────────────────
                            val trailerUrl = movie!!.trailerUrl
                            // The helper is true only for a non-null, non-blank string, but the
                            // compiler cannot smart-cast through an extension call, hence the
                            // trailerUrl!! reads below.
                            if (trailerUrl.isNotNullOrBlank()) {
                                // Captured during composition because the onClick lambda is not
                                // composable and cannot read LocalContext itself.
                                val androidContext = LocalContext.current
                                Button(
                                    onClick = {
                                        // Try to open in YouTube app, fall back to browser
                                        val videoId = when {
                                            trailerUrl!!.contains("v=") ->
                                                trailerUrl!!.substringAfter("v=").substringBefore("&").substringBefore(" ")
                                            trailerUrl!!.contains("youtu.be/") ->
                                                trailerUrl!!.substringAfter("youtu.be/").substringBefore("?").substringBefore(" ")
                                            else -> null
                                        }
                                        if (videoId != null) {
                                            // The id goes into the vnd.youtube scheme, which only
                                            // an installed handler for that scheme can open.
                                            val ytIntent = Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("vnd.youtube:$videoId"),
                                            )
                                            // A null result means no installed app handles the
                                            // vnd.youtube scheme, so the original URL is opened in
                                            // whatever handles it, usually a browser. With no app
                                            // for it either, the tap does nothing.
                                            if (ytIntent.resolveActivity(androidContext.packageManager) != null) {
                                                // resolveActivity has already found a handler, so
                                                // this launch is not wrapped in a try.
                                                androidContext.startActivity(ytIntent)
                                            } else {
                                                try { androidContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(trailerUrl))) } catch (_: ActivityNotFoundException) {}
                                            }
                                        } else {
                                            // URLs that match neither YouTube form are opened as
                                            // given, if some app handles them.
                                            try { androidContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(trailerUrl))) } catch (_: ActivityNotFoundException) {}
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color(0xFFE53935),
                                    ),
                                ) {
                                    Text("▶ Watch Trailer", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                }
                            }

                            // ── Subtitle status row ──────────────────────────
                            if (movie!!.subtitles.isNotEmpty()) {
                                // joinToString uses ", " by default; example: languages "en" and
                                // "fr" give "Subtitles: en, fr".
                                Text(
                                    text = "Subtitles: ${movie!!.subtitles.joinToString { it.language }}",
                                    color = Color.White.copy(alpha = 0.6f),
                                    fontSize = 13.sp,
                                )
                            }

                            // ── Overview ─────────────────────────────────────
                            if (movie!!.overview.isNotBlank()) {
                                // A blank overview hides the whole paragraph rather than leaving
                                // an empty gap.
                                Text(
                                    text = movie!!.overview,
                                    color = Color.White.copy(alpha = 0.78f),
                                    lineHeight = 20.sp,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }

                            // ── Directors ────────────────────────────────────
                            if (movie!!.directors.isNotEmpty()) {
                                // Names are joined with the default ", " separator after a
                                // singular "Director:" label, however many there are.
                                Text(
                                    text = "Director: ${movie!!.directors.joinToString()}",
                                    color = Color.White.copy(alpha = 0.6f),
                                    fontSize = 13.sp,
                                )
                            }

                            // ── Cast ─────────────────────────────────────────
                            if (movie!!.cast.isNotEmpty()) {
                                Text("Cast", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                    // LazyRow throws on duplicate keys, so castKey pairs id with
                                    // character; the same actor in two roles, say id 12 as "Anna"
                                    // and "Bea", gets "12_Anna" and "12_Bea", and a null character
                                    // gives "12_".
                                    items(movie!!.cast, key = { member -> castKey(member) }) { member ->
                                        CastCard(member, navController, isTV)
                                    }
                                }
                            }

                            // ── Report issue ───────────────────────────────────
                            var showReportSheet by remember { mutableStateOf(false) }
                            // Small gap separating the report button from the cast row or whatever
                            // section precedes it.
                            Spacer(modifier = Modifier.height(8.dp))
                            // Only sets the flag; the sheet itself is composed further down.
                            OutlinedButton(
                                onClick = { showReportSheet = true },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = Color.White.copy(alpha = 0.7f),
                                ),
                            ) {
                                Text("Report Issue", fontSize = 13.sp)
                            }

                            // The sheet exists only while the flag is true, and its dismiss
                            // callback clears the flag, which removes it.
                            if (showReportSheet) {
                                ReportIssueSheet(
                                    mediaId,
                                    movie!!.title,
                                    { showReportSheet = false },
                                )
                            }

                            // Bottom padding so the last button can scroll clear of the screen
                            // edge.
                            Spacer(modifier = Modifier.height(40.dp))
                        }
                    }
                }

                // Back button, shown only on non-TV devices
                if (!isTV) {
                    // Drawn after the column in the outer Box, so it overlays the content and
                    // stays put while the column scrolls; statusBarsPadding keeps it below the
                    // status bar.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .statusBarsPadding()
                            .padding(12.dp)
                            .size(36.dp)
                            .background(Color.Black.copy(alpha = 0.45f), CircleShape)
                            .clickable(onClick = onDismiss),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("←", color = Color.White, fontSize = 18.sp)
                    }
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Cast card
// ─────────────────────────────────────────────────────────────────────────────

private fun String?.isNotNullOrBlank(): Boolean = !this.isNullOrBlank()

// Stable list key: cast id plus character name
internal fun castKey(member: CastMember) =
    "${member.id}_${member.character ?: ""}"

/**
 * Draws one cast entry as a 72dp-wide column: a circular photo, or the name's first letter when
 * there is no photo, then the name on up to two lines. Entries with an id above zero run the
 * action returned by OpenCastMemberAction on click. On TV every card is focusable, even one
 * without detail, so D-pad focus can move along the whole row, and a focused card grows slightly.
 */
@Composable
internal fun CastCard(
    member: CastMember,
    navController: NavController,
    isTV: Boolean,
) {
    val interaction = remember { MutableInteractionSource() }
    val isFocused by interaction.collectIsFocusedAsState()
    // Only TV cards scale; on touch devices the target stays 1.0.
    val targetScale = if (isTV && isFocused) 1.08f else 1.0f
    // Animates between 1.0 and 1.08 whenever focus enters or leaves the card.
    val scale by animateFloatAsState(targetValue = targetScale, label = "CastCardScale")
    // An id of zero or below counts as having no detail page, so the card gets no click action.
    val hasDetail = member.id > 0
    val cardModifier = Modifier
        .width(72.dp)
        .scale(scale)
        .then(
            if (isTV) {
                if (hasDetail) {
                    // focusable and clickable share one interaction source so the focus they
                    // report drives isFocused and the scale.
                    Modifier.focusable(interactionSource = interaction)
                        .clickable(interactionSource = interaction, indication = null) {
                            // OpenCastMemberAction returns a function, which is invoked at once on
                            // click.
                            OpenCastMemberAction(navController, member)()
                        }
                } else {
                    // Focusable but not clickable, so the card still takes part in D-pad movement
                    // and scaling.
                    Modifier.focusable(interactionSource = interaction)
                }
            } else {
                // Touch cards without detail get no modifier at all and do not react to taps.
                if (hasDetail) Modifier.clickable { OpenCastMemberAction(navController, member)() } else Modifier
            },
        )
    Column(
        modifier = cardModifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Copied to a local val so the null check below smart-casts it for AsyncImage.
        val photoUrl = member.photoUrl
        if (photoUrl != null) {
            AsyncImage(
                model = photoUrl,
                contentDescription = member.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.12f)),
            )
        } else {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                // First character uppercased; example: "zoe" shows "Z", and an empty name shows
                // "?".
                Text(
                    text = member.name.firstOrNull()?.uppercase() ?: "?",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))
        // Limited to two lines; longer names are cut off with the default clip overflow.
        Text(
            text = member.name,
            color = Color.White,
            fontSize = 14.sp,
            maxLines = 2,
            textAlign = TextAlign.Center,
        )
    }
}
