package com.ralretra.vaultstream.ui.screens

// PLACEHOLDER for Debug, Service status and Update (issue 9). Delete this file then.
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable fun DebugScreen(navController: NavController) { Text("Debug") }
@Composable fun ServiceStatusScreen(navController: NavController) { Text("Status") }
@Composable fun UpdateScreen(navController: NavController, updateVm: UpdateViewModel) { Text("Update") }
