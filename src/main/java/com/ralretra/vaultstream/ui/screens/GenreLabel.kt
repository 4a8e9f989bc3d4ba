/*
 * Renders one genre name as small white text at 85% opacity, padded 10 dp sideways and 4 dp
 * vertically.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.padding

@Composable
fun GenreLabel(genre: String) {
    Text(
        text = genre,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White.copy(alpha = 0.85f),
        fontSize = 11.sp,
    )
}
