/*
 * Draws one season entry as a full-width row, with a column holding the season label and episode
 * count on the left and a play glyph on the right. Colors depend on both the TV flag and a focus
 * state. Reading that state during composition makes the row redraw when focus changes.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.data.api.Season

/**
 * sn is the season number that is shown. From season, only the size of its episode list is used.
 */
internal class SeasonRowContent(
    private val isTv: Boolean,
    private val cyan: Color,
    private val sn: Int,
    private val season: Season,
    private val isFocused: State<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .padding(14.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "Season $sn",
                    color = if (isTv && isFocused.value) cyan else Color.White,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    "${season.episodes.size} episodes",
                    color = if (isTv && isFocused.value) cyan.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                )
            }
            Text(
                "▶",
                color = if (isTv && isFocused.value) cyan else Color.White.copy(alpha = 0.5f),
            )
        }
    }
}
