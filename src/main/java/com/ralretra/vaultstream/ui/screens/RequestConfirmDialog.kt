package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.data.api.CheckLibraryResponse
import com.ralretra.vaultstream.data.api.TmdbSearchResult

/**
 * Confirms a content request for one search result: says whether the title is already in the
 * library, shows the note typed on the request screen, and submits through onConfirm. The note is
 * typed on the screen, so onSelect (the screen's select action) is not called here.
 */
@Composable
internal fun RequestConfirmDialog(
    item: TmdbSearchResult,
    libStatus: CheckLibraryResponse?,
    isInLibrary: Boolean,
    requestType: String,
    onSelect: (TmdbSearchResult) -> Unit,
    isSubmitting: Boolean,
    requestNote: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Request ${item.title}?", color = Color.White) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    listOfNotNull(item.year?.toString(), if (requestType == "tv") "TV show" else "Movie").joinToString(" · "),
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 13.sp,
                )
                if (isInLibrary) {
                    Text("Already in the library" + (libStatus?.title?.let { " as $it" } ?: ""), color = Color(0xFFFFC107))
                } else {
                    Text("Not in the library yet", color = Color(0xFF4CAF50))
                }
                if (requestNote.isNotBlank()) Text("Note: ${requestNote.trim()}", color = Color.White)
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !isSubmitting) {
                Text(if (isSubmitting) "Submitting…" else "Request", color = Color.White)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel", color = Color.White) }
        },
        containerColor = Color(0xFF1A1A2E),
    )
}
