package com.ralretra.vaultstream.ui.components

// PLACEHOLDER for the detail components (issue 5). Delete this file then.
import androidx.compose.runtime.Composable
import com.ralretra.vaultstream.VaultStreamApplication

@Composable fun CastDetailButtons(app: VaultStreamApplication, isTv: Boolean, mediaId: Int, posterUrl: String?, route: String, onPlay: (String) -> Unit) {}
@Composable fun ReportIssueSheet(mediaId: Int, mediaTitle: String, onDismiss: () -> Unit) {}
