package com.ralretra.vaultstream.ui.screens

// PLACEHOLDER for Search, Favourites and Screener (issue 7). Delete this file then.
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable fun SearchScreen(navController: NavController) { Text("Search") }
@Composable fun FavoritesScreen(navController: NavController) { Text("Favorites") }
@Composable fun ScreenerScreen(navController: NavController) { Text("Screener") }
