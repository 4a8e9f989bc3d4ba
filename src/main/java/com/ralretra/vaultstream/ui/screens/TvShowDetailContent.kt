/*
 * Renders the text part of a title's detail screen: a title row with a favorite toggle, year and
 * rating, up to four genre chips, the overview text, and a Report Issue button that opens a sheet.
 * The isTv flag picks one of two favorite controls: a focus-aware clickable Box, or a Material
 * IconButton. Both run the same toggle sequence in a coroutine on the caller's scope. The caller
 * owns favoriting and isFavorited. favoriting blocks new clicks while a request runs, and
 * isFavorited flips only after the favorites call returns normally. Whether the report sheet is
 * open is local remembered state.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.MediaDetail
import com.ralretra.vaultstream.ui.components.ReportIssueSheet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * favoriting and isFavorited come in as MutableState, so this composable and its caller share the
 * same values. Writes made here recompose any caller that reads them.
 */
@Composable
internal fun TvShowDetailContent(
    detail: MediaDetail,
    isTv: Boolean,
    mediaId: Int,
    scope: CoroutineScope,
    app: VaultStreamApplication,
    favoriting: MutableState<Boolean>,
    isFavorited: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Title row with favorite button
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // weight(1f) gives the title all width left over after the fixed 40dp favorite
            // control, so the control stays at the row's end.
            Text(
                detail.title,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                modifier = Modifier.weight(1f),
            )
            if (isTv) {
                // TV: clickable Box whose icon tint follows focus
                val interactionSource = remember { MutableInteractionSource() }
                // Becomes true when D-pad or keyboard focus lands on the Box below, which
                // recomposes the icon with its focus tint.
                val isFocused = interactionSource.collectIsFocusedAsState().value
                // Keyed only on scope, app and mediaId. The lambda reads favoriting.value and
                // isFavorited.value at click time, so it sees current values without being rebuilt
                // when they change.
                val onFavoriteClickTv = remember(scope, app, mediaId) {
                    {
                        // Sets the in-flight flag synchronously, before launching. A second click
                        // that arrives before the coroutine starts is rejected as well.
                        if (!favoriting.value) {
                            favoriting.value = true
                            scope.launch {
                                try {
                                    // The state is captured before any suspending call, so the
                                    // final flip is based on what the user saw when they clicked.
                                    val wasFavorited = isFavorited.value
                                    if (wasFavorited) {
                                        // To remove a favorite, the type is looked up in the first
                                        // emission of the stored favorites JSON. If decoding
                                        // fails, it throws into the outer catch and the favorite
                                        // state stays unchanged.
                                        val allContent = app.json.decodeFromString(
                                            kotlinx.serialization.builtins.ListSerializer(
                                                com.ralretra.vaultstream.data.api.MediaSummary.serializer()
                                            ),
                                            app.favoritesPreferences.getAllContent().first()
                                        )
                                        // Matches by id alone and takes the first hit. The result
                                        // is null when the title is not in local storage.
                                        val byId = allContent.find { it.id == mediaId }
                                        if (byId != null) {
                                            // The type sent is the stored mediaType enum
                                            // constant's name in lowercase.
                                            app.favoritesApi.toggleFavorite(
                                                id = mediaId,
                                                type = byId.mediaType.name.lowercase(),
                                                time = System.currentTimeMillis(),
                                            )
                                        } else {
                                            // With no local record, "movie" is tried first, and
                                            // "tv" only if that call throws. If both throw, the
                                            // outer catch swallows the error and isFavorited keeps
                                            // its old value.
                                            try {
                                                app.favoritesApi.toggleFavorite(
                                                    id = mediaId,
                                                    type = "movie",
                                                    time = System.currentTimeMillis(),
                                                )
                                            } catch (_: Exception) {
                                                app.favoritesApi.toggleFavorite(
                                                    id = mediaId,
                                                    type = "tv",
                                                    time = System.currentTimeMillis(),
                                                )
                                            }
                                        }
                                    } else {
                                        // Adding a favorite sends type "tv": this is a show.
                                        app.favoritesApi.toggleFavorite(
                                            id = mediaId,
                                            type = "tv",
                                            time = System.currentTimeMillis(),
                                        )
                                    }
                                    // Reached only when the toggle call or calls returned without
                                    // throwing. For example, wasFavorited = true leaves
                                    // isFavorited false.
                                    isFavorited.value = !wasFavorited
                                } catch (_: Exception) {
                                    // Leave the favorite state unchanged on failure
                                } finally {
                                    // Runs on success, failure and cancellation alike, so the
                                    // control is always re-enabled. A CancellationException is
                                    // also an Exception and is caught above.
                                    favoriting.value = false
                                }
                            }
                        }
                    }
                }
                // clickable is disabled while a request is in flight, on top of the guard inside
                // the lambda. It shares interactionSource so focus changes reach isFocused.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null, // No ripple on TV
                            enabled = !favoriting.value,
                            onClick = onFavoriteClickTv,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Tint priority: the favorited pink wins over focus, and the cyan focus tint
                    // shows only on an unfavorited icon. Favorited and focused gives pink;
                    // unfavorited and focused gives cyan; unfavorited and unfocused gives white.
                    Icon(
                        imageVector = if (isFavorited.value) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                        contentDescription = if (isFavorited.value) "Unfavorite" else "Favorite",
                        modifier = Modifier.size(22.dp),
                        tint = if (isFavorited.value) Color(0xFFFF4081)
                               else if (isFocused) Color(0xFF00BCD4)
                               else Color.White,
                    )
                }
            } else {
                // Mobile: IconButton
                val onFavoriteClick = remember(scope, app, mediaId) {
                    {
                        // The same guard, snapshot, lookup and fallback sequence as the TV branch.
                        // It differs only in the control that triggers it.
                        if (!favoriting.value) {
                            favoriting.value = true
                            scope.launch {
                                try {
                                    val wasFavorited = isFavorited.value
                                    if (wasFavorited) {
                                        val allContent = app.json.decodeFromString(
                                            kotlinx.serialization.builtins.ListSerializer(
                                                com.ralretra.vaultstream.data.api.MediaSummary.serializer()
                                            ),
                                            app.favoritesPreferences.getAllContent().first()
                                        )
                                        val byId = allContent.find { it.id == mediaId }
                                        if (byId != null) {
                                            app.favoritesApi.toggleFavorite(
                                                id = mediaId,
                                                type = byId.mediaType.name.lowercase(),
                                                time = System.currentTimeMillis(),
                                            )
                                        } else {
                                            try {
                                                app.favoritesApi.toggleFavorite(
                                                    id = mediaId,
                                                    type = "movie",
                                                    time = System.currentTimeMillis(),
                                                )
                                            } catch (_: Exception) {
                                                app.favoritesApi.toggleFavorite(
                                                    id = mediaId,
                                                    type = "tv",
                                                    time = System.currentTimeMillis(),
                                                )
                                            }
                                        }
                                    } else {
                                        // Adding always sends type "tv", as in the TV branch.
                                        app.favoritesApi.toggleFavorite(
                                            id = mediaId,
                                            type = "tv",
                                            time = System.currentTimeMillis(),
                                        )
                                    }
                                    isFavorited.value = !wasFavorited
                                } catch (_: Exception) {
                                } finally {
                                    favoriting.value = false
                                }
                            }
                        }
                    }
                }
                // enabled makes the button render and behave as disabled during a request. The
                // lambda's own guard covers clicks that come in before recomposition.
                IconButton(
                    onClick = onFavoriteClick,
                    modifier = Modifier.size(40.dp),
                    enabled = !favoriting.value,
                ) {
                    // Unlike the TV icon, it has no focus color, and the favorited tint is a
                    // different red.
                    Icon(
                        imageVector = if (isFavorited.value) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                        contentDescription = if (isFavorited.value) "Unfavorite" else "Favorite",
                        modifier = Modifier.size(22.dp),
                        tint = if (isFavorited.value) Color(0xFFFF6B6B) else Color.White,
                    )
                }
            }
        }

        // Year + rating
        if (detail.year != null || detail.imdbRating != null) {
            // The row appears when at least one of year or rating is present. Each value below is
            // then shown only if it is non-null.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                if (detail.year != null) {
                    // The year is rendered through toString with no formatting.
                    Text(detail.year.toString(), color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
                }
                if (detail.imdbRating != null) {
                    // The rating is interpolated as-is after a star glyph, with no rounding.
                    Text("★ ${detail.imdbRating}", color = Color(0xFFFFD700), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Genres
        if (detail.genres.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Shows at most four chips. A list of six genres shows the first four; a list of
                // two shows both.
                detail.genres.take(4).forEach { genre ->
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.White.copy(alpha = 0.12f),
                    ) {
                        Text(
                            genre,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            fontSize = 11.sp,
                            color = Color.White.copy(alpha = 0.9f),
                        )
                    }
                }
            }
        }

        // Overview
        if (detail.overview.isNotBlank()) {
            // Capped at four lines on TV and unbounded on mobile. Text beyond the cap is cut off
            // by the default overflow, with no ellipsis.
            Text(
                detail.overview,
                color = Color.White.copy(alpha = 0.78f),
                style = MaterialTheme.typography.bodyMedium,
                lineHeight = 20.sp,
                maxLines = if (isTv) 4 else Int.MAX_VALUE,
            )
        }

        // Report Issue
        var showReportSheet by remember { mutableStateOf(false) }
        // Adds 8dp on top of the Column's 8dp spacing, which sets the button apart from the text
        // above.
        Spacer(Modifier.height(8.dp))
        // The click only sets the local flag; the sheet below reacts to it.
        OutlinedButton(
            onClick = { showReportSheet = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = Color.White.copy(alpha = 0.7f),
            ),
        ) {
            // Uses a 20sp font, larger than the 14sp and 11sp text above it.
            Text("Report Issue", fontSize = 20.sp)
        }

        // The sheet is composed only while the flag is true. onDismiss clears the flag, which
        // removes the sheet. Because the flag is remembered here, it resets if this content leaves
        // the composition.
        if (showReportSheet) {
            ReportIssueSheet(
                mediaId = mediaId,
                mediaTitle = detail.title,
                onDismiss = { showReportSheet = false },
            )
        }
    }
}
