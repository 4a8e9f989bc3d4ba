/*
 * Draws the favorite glyph at 22 dp, picking shape, tint and spoken label from one flag.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun FavoriteIcon(isFavorited: Boolean) {
    Icon(
        imageVector = if (isFavorited) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
        contentDescription = if (isFavorited) "Unfavorite" else "Favorite",
        modifier = Modifier.size(22.dp),
        tint = if (isFavorited) Color(0xFFFF4081) else Color.White,
    )
}
