package com.ralretra.vaultstream.ui.screens

// PLACEHOLDER for Request and Support (issue 8). Delete this file then.
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.ralretra.vaultstream.data.api.CheckLibraryResponse
import com.ralretra.vaultstream.data.api.TmdbSearchResult

@Composable fun RequestScreen(navController: NavController) { Text("Request") }
@Composable fun SupportScreen(navController: NavController) { Text("Support") }
@Composable internal fun RequestConfirmDialog(item: TmdbSearchResult, libStatus: CheckLibraryResponse?, isInLibrary: Boolean, requestType: String, onSelect: (TmdbSearchResult) -> Unit, isSubmitting: Boolean, requestNote: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {}
