/*
 * Sends a content request for the chosen title with the current type and the trimmed note. On an
 * ok reply it moves the step state to 4. Otherwise it shows the server message or the exception
 * text, and the finally block clears the submitting flag.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.SubmitRequestRequest
import com.ralretra.vaultstream.data.api.TmdbSearchResult

internal suspend fun submitRequestItem(
    app: VaultStreamApplication,
    item: TmdbSearchResult,
    requestType: MutableState<String>,
    requestNote: MutableState<String>,
    step: MutableIntState,
    submitError: MutableState<String>,
    submitting: MutableState<Boolean>,
) {
    try {
        val req = SubmitRequestRequest(
            item.tmdbId,
            item.title,
            item.year,
            requestType.value,
            requestNote.value.trim(),
        )
        val resp = app.apiClient.api.submitContentRequest(req)
        if (resp.status == "ok") {
            step.intValue = 4
        } else {
            // Uses a generic message when the server returns no message.
            submitError.value = resp.message ?: "Failed to submit request"
        }
    } catch (e: Exception) {
        submitError.value = "Error: ${e.message}"
    } finally {
        submitting.value = false
    }
}
