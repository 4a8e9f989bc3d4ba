/*
 * Draws one continue-watching card. The poster fills the card with crop scaling, or a colour tile
 * with the title stands in when no poster URL exists. An episode badge and a progress indicator
 * are then laid over it. The class holds the item and the palette and is invoked like a function
 * from inside a Column, so its Box can fill that column. Children of the Box stack in declaration
 * order, so each later overlay draws over the artwork.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralretra.vaultstream.data.api.ContinueWatchingItem

internal class ContinueCardContent(
    private val item: ContinueWatchingItem,
    private val cwColors: List<Color>
) {
    /**
     * with(scope) makes the caller's ColumnScope the receiver, so callers invoke this as
     * content(this) inside a Column.
     */
    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) = with(scope) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The show's poster wins over the item's own, so poster is null only when both URLs
            // are null.
            val poster = item.showPosterUrl ?: item.posterUrl
            // With no URL the fallback tile is used; for example, mediaId 7 with three colours
            // picks cwColors[1].
            if (poster != null) {
                AsyncImage(
                    model = poster,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // No artwork: a colour tile picked by media id, with the title on it
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(cwColors[item.mediaId % cwColors.size]),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = item.title,
                        modifier = Modifier.padding(4.dp),
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // The badge appears only when both numbers are present; season 2, episode 5 reads
            // "S2·E5".
            if (item.seasonNumber != null && item.episodeNumber != null) {
                // The first padding keeps the pill 4dp off the corner, and the padding after the
                // background insets the text inside it.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(4.dp)
                        .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = "S${item.seasonNumber}\u00B7E${item.episodeNumber}",
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // Placed last so it draws above the artwork and badge; it is skipped when progress is
            // null.
            item.progress?.let { BottomProgress(this, it) }
        }
    }
}
