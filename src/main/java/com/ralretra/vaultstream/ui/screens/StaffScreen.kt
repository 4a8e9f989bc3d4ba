/*
 * Loads one person's credits by staffId and shows a header with their photo and name, then one row
 * per credited title. The fetch fills either response or error, and the Box picks error text, a
 * spinner or the list from those two states. Each row comes from StaffCreditRow, which only draws
 * and reports clicks, while the screen decides the route from the credit's content type. On
 * devices that are not TV a round back button is drawn over the top-left corner.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.StaffCredit
import com.ralretra.vaultstream.data.api.StaffCreditsResponse
import com.ralretra.vaultstream.ui.isTelevision

/**
 * A person's page: photo, name and the titles they are credited in (api.getStaffCredits). A credit
 * opens the movie or show detail by its content type.
 */
@Composable
fun StaffScreen(staffId: Int, navController: NavController) {
    val app = LocalContext.current.applicationContext as VaultStreamApplication
    val isTv = isTelevision()
    var response by remember { mutableStateOf<StaffCreditsResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on staffId, so the credits are fetched again if the same screen is shown for another
    // person.
    LaunchedEffect(staffId) {
        try {
            response = app.apiClient.api.getStaffCredits(staffId)
        } catch (e: Exception) {
            error = e.message ?: "Failed to load credits"
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D12))) {
        // Copied to a local val so the when branches and the list can use it as non-null; response
        // itself is a delegated var.
        val loaded = response
        when {
            // An error wins over any loaded data.
            error != null -> Text(error!!, color = Color.White, modifier = Modifier.align(Alignment.Center))
            loaded == null -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 56.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        AsyncImage(
                            model = loaded.staff?.photoUrl,
                            contentDescription = loaded.staff?.name,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(96.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.12f)),
                        )
                        Text(
                            loaded.staff?.name.orEmpty(),
                            color = Color.White,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                item {
                    Text("Credits", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                }
                // The header and the Credits title still show above this text when the list is
                // empty.
                if (loaded.credits.isEmpty()) {
                    item { Text("No credits", color = Color.White.copy(alpha = 0.6f)) }
                }
                // Character is in the key so a person credited twice in one title with different
                // characters gets two rows; a null character becomes the text null in the key.
                items(loaded.credits, key = { "${it.contentType}_${it.mediaId}_${it.character}" }) { credit ->
                    StaffCreditRow(credit, isTv) {
                        // Only contentType tv opens a show; any other value opens the movie route,
                        // for example movie/42.
                        navController.navigate(if (credit.contentType == "tv") "tv/${credit.mediaId}" else "movie/${credit.mediaId}")
                    }
                }
            }
        }

        // Back button, shown only on non-TV devices
        if (!isTv) {
            // Drawn after the list in the same Box, so it sits above the list and takes taps at
            // that spot.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .statusBarsPadding()
                    .padding(12.dp)
                    .size(36.dp)
                    .background(Color.Black.copy(alpha = 0.45f), CircleShape)
                    .clickable { navController.popBackStack() },
                contentAlignment = Alignment.Center,
            ) {
                Text("←", color = Color.White, fontSize = 18.sp)
            }
        }
    }
}

/**
 * One credit: poster, title, year and the character played; outlined in cyan while it has TV focus.
 */
@Composable
private fun StaffCreditRow(credit: StaffCredit, isTv: Boolean, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    // Focus is tracked through the same interaction source passed to clickable, which is how the
    // border knows the row is focused.
    val isFocused by interaction.collectIsFocusedAsState()
    // indication null removes the press ripple; on TV the cyan border is the only focus cue, and
    // on other devices focus shows nothing.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(interactionSource = interaction, indication = null, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Color.White.copy(alpha = 0.08f),
        border = if (isTv && isFocused) BorderStroke(2.dp, Color(0xFF00BCD4)) else null,
    ) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = credit.posterUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(48.dp, 72.dp).clip(RoundedCornerShape(6.dp)),
            )
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(credit.title, color = Color.White, fontWeight = FontWeight.SemiBold)
                // Year and a non-blank character joined with a middle dot, for example just
                // "Alice" when the year is null; a blank character leaves only the year, and with
                // neither the line below is skipped.
                val details = listOfNotNull(credit.year?.toString(), credit.character?.takeIf { it.isNotBlank() })
                if (details.isNotEmpty()) {
                    Text(details.joinToString(" · "), color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
                }
            }
        }
    }
}
