/*
 * Draws one list row for a media card, with the caller's trailing content placed last. Both the
 * navigation route and the "TV"/"Movie" label come from contentType, where only "tv" counts as TV
 * and any other value is taken for a movie.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralretra.vaultstream.data.api.MediaCard

/**
 * One movie or show in a list: poster, title, "year · Movie/TV"; a click opens its detail. TV focus
 * draws a cyan border. [trailing] goes at the end of the row.
 */
@Composable
internal fun MediaCardRow(
    card: MediaCard,
    isTv: Boolean,
    navController: NavController,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    // Focus is tracked on every device, but the border is only drawn when isTv is set.
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged comes before clickable so that it sees the focus taken by the clickable below
    // it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.isFocused }
            .then(
                if (isTv && focused) Modifier.border(2.dp, Color(0xFF00BCD4), RoundedCornerShape(8.dp))
                else Modifier
            )
            .clickable { navController.navigate(if (card.contentType == "tv") "tv/${card.id}" else "movie/${card.id}") }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A fixed 48 by 72 poster, the same 2:3 ratio as the grid, cropped; it has no description
        // because the title follows.
        AsyncImage(
            model = card.posterUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(width = 48.dp, height = 72.dp).clip(RoundedCornerShape(4.dp)),
        )
        // weight(1f) gives the text all the width left after the poster and trailing, so trailing
        // keeps its own size at the row's end.
        Column(Modifier.weight(1f)) {
            Text(card.title, color = Color.White, style = MaterialTheme.typography.bodyLarge)
            // A null year leaves only the type, so year 2019 gives "2019 · Movie" and no year
            // gives just "TV".
            Text(
                listOfNotNull(card.year?.toString(), if (card.contentType == "tv") "TV" else "Movie").joinToString(" · "),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 13.sp,
            )
        }
        // Runs in the Row's scope, so callers can apply weight or align to their content.
        trailing()
    }
}
