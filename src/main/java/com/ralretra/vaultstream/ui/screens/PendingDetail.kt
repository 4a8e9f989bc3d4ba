package com.ralretra.vaultstream.ui.screens

// PLACEHOLDER for the staff screen (issue 5). Delete this file then.
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable fun StaffScreen(staffId: Int, navController: NavController) { Text("Staff") }
