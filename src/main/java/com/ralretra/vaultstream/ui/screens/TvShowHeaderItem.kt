/*
 * Renders the show's detail header as a lazy-list item: a full-width, rounded card in translucent
 * black that wraps TvShowDetailContent. Every constructor value is passed straight through to that
 * content.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.MediaDetail
import kotlinx.coroutines.CoroutineScope

internal class TvShowHeaderItem(
    private val detail: MediaDetail,
    private val isTv: Boolean,
    private val mediaId: Int,
    private val scope: CoroutineScope,
    private val app: VaultStreamApplication,
    private val favoriting: MutableState<Boolean>,
    private val isFavorited: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = Color.Black.copy(alpha = 0.55f),
        ) {
            // favoriting and isFavorited are passed as the same MutableState objects, so changes
            // made inside the content are seen by the code that built this item.
            TvShowDetailContent(detail, isTv, mediaId, scope, app, favoriting, isFavorited)
        }
    }
}
