/*
 * Gives callers outside the module a public way to show the internal confirm dialog. It keeps no
 * state and makes no choice of its own, so every behaviour, including how a null response is
 * shown, lives in the dialog.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.Composable
import com.ralretra.vaultstream.data.api.CheckLibraryResponse
import com.ralretra.vaultstream.data.api.TmdbSearchResult

/**
 * Forwards each argument unchanged to RequestConfirmDialog, renaming response to libStatus and
 * inLibrary to isInLibrary.
 */
@Composable
fun requestConfirmStep(
    result: TmdbSearchResult,
    response: CheckLibraryResponse?,
    inLibrary: Boolean,
    requestType: String,
    onSelect: (TmdbSearchResult) -> Unit,
    isSubmitting: Boolean,
    requestNote: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
): Unit {
    RequestConfirmDialog(
        item = result,
        libStatus = response,
        isInLibrary = inLibrary,
        requestType = requestType,
        onSelect = onSelect,
        isSubmitting = isSubmitting,
        requestNote = requestNote,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
    )
}
