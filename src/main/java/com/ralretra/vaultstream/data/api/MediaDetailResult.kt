/*
 * A title's detail together with its favourite flag, taken from the detail.
 */
package com.ralretra.vaultstream.data.api

data class MediaDetailResult(
    val media: MediaDetail,
    val inCollection: Boolean,
)
