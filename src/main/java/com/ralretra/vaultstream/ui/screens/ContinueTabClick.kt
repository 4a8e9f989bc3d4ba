/*
 * Routes a tap on one continue-watching entry: the instance is passed as a zero-argument click
 * handler, and on each call it either navigates to a player route or hands a media id to
 * onOpenDetail.
 */
package com.ralretra.vaultstream.ui.screens

import android.util.Log

import androidx.navigation.NavController

import com.ralretra.vaultstream.data.api.ContinueWatchingItem

internal class ContinueTabClick(
    private val item: ContinueWatchingItem,
    private val navController: NavController,
    private val onOpenDetail: (Int, String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        Log.d(
            "ContinueTab",
            "CLICK mid=${item.mediaId} type=${item.contentType} s=${item.seasonNumber} e=${item.episodeNumber} showMid=${item.showMediaId}",
        )
        // Branch order matters: an item with both season and episode numbers goes to the player
        // even when its contentType starts with "tv".
        when {
            // Season and episode numbers present: play that episode directly
            item.seasonNumber != null && item.episodeNumber != null -> {
                // For example, mediaId 42 with season 2 and episode 5 gives
                // "player/42?season=2&episode=5".
                navController.navigate(
                    "player/${item.mediaId}?season=${item.seasonNumber}&episode=${item.episodeNumber}",
                )
            }
            // TV content without a specific episode: open the show's detail
            item.contentType.startsWith("tv") -> {
                // Without a showMediaId, the item's own mediaId is used.
                val targetMid = item.showMediaId ?: item.mediaId
                Log.d(
                    "ContinueTab",
                    "OPENING detail for tv_episode targetMid=$targetMid",
                )
                onOpenDetail(targetMid, "tv")
            }
            // Anything else: play directly
            else -> {
                navController.navigate("player/${item.mediaId}")
            }
        }
    }
}
