/*
 * Keeps the form in local state: the chosen category value, the description text, a sending flag,
 * the accepted ticket id and an error line. Pressing Send launches submitReport in the
 * composition's coroutine scope with the trimmed description. An accepted reply sets ticketId,
 * which swaps the form for a confirmation and a Close button; any other outcome sets error.
 * sending is reset in every case. REPORT_CATEGORIES drives both the radio rows and the value that
 * is sent.
 */
package com.ralretra.vaultstream.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.ReportRequest
import kotlinx.coroutines.launch

/** Report categories: the value sent to the server and the label shown. */
private val REPORT_CATEGORIES = listOf(
    "playback" to "Video does not play",
    "audio" to "Audio problem",
    "subtitles" to "Subtitle problem",
    "metadata" to "Wrong title or details",
    "other" to "Something else",
)

/**
 * Sheet that reports a problem with a title as a support ticket: a category, an optional
 * description, and api.submitReport. Send stays disabled until a category is chosen. The ticket
 * number shows once the server accepts; its message (or the failure) shows when it does not.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportIssueSheet(mediaId: Int, mediaTitle: String, onDismiss: () -> Unit) {
    // The cast requires the hosting application to be a VaultStreamApplication; with any other
    // application it throws.
    val app = LocalContext.current.applicationContext as VaultStreamApplication
    val scope = rememberCoroutineScope()
    // Empty means nothing has been chosen yet. Because every category value is non-empty, this
    // alone keeps Send disabled until a row is picked.
    var category by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // Set before the launch and cleared in finally, so Send stays disabled while a request is in
    // flight and becomes usable again after either outcome.
    var sending by remember { mutableStateOf(false) }
    // Non-null only after an "ok" reply; once it is set, the form does not come back for this
    // sheet.
    var ticketId by remember { mutableStateOf<Int?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Opened fully, so Send is not left below a half-open sheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color(0xFF1A1A2E),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Report Issue", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(mediaTitle, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)

            // Cancel, Close and swiping the sheet away all lead to the same onDismiss.
            if (ticketId != null) {
                Text("Report sent — ticket #$ticketId", color = Color(0xFF00BCD4), fontSize = 16.sp)
                Button(onClick = onDismiss) { Text("Close") }
            } else {
                // The whole row is the tap target and the RadioButton has a null onClick, so the
                // radio only mirrors whether category equals this row's value.
                REPORT_CATEGORIES.forEach { (value, label) ->
                    Row(
                        modifier = Modifier.fillMaxWidth().selectable(selected = category == value) { category = value },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = category == value, onClick = null)
                        Text(label, color = Color.White, modifier = Modifier.padding(start = 8.dp))
                    }
                }
                // The field keeps whatever is typed; trimming happens only when the report is
                // sent.
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("Description (optional)") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // error is cleared when Send is pressed again, so an old message does not stay
                // beside a new attempt.
                error?.let { Text(it, color = Color(0xFFF44336), fontSize = 13.sp) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss) { Text("Cancel") }
                    Button(
                        enabled = category.isNotEmpty() && !sending,
                        onClick = {
                            sending = true
                            error = null
                            scope.launch {
                                try {
                                    // Example: category "audio" with the description "  no sound "
                                    // sends ReportRequest(mediaId, "audio", "no sound").
                                    val result = app.apiClient.api.submitReport(ReportRequest(mediaId, category, description.trim()))
                                    // On a reply that is not "ok", the server's message is shown,
                                    // or "Report refused" when that message is blank. ticketId
                                    // stays null, so the form remains and can be sent again.
                                    if (result.status == "ok") ticketId = result.ticketId
                                    else error = result.message.ifBlank { "Report refused" }
                                } catch (e: Exception) {
                                    // An exception without a message falls back to "Report
                                    // failed".
                                    error = e.message ?: "Report failed"
                                } finally {
                                    // This runs after success, refusal and exceptions alike, so
                                    // the button can never stay stuck in its sending state.
                                    sending = false
                                }
                            }
                        },
                    ) { Text("Send") }
                }
            }
        }
    }
}
