/*
 * Shows the user's support tickets, filtered by a category chip, and clears their unread-response
 * count. Changing category reruns the load effect, which sets loading, tickets and error; a
 * separate one-time effect marks all tickets read on the server and then reads the unread count
 * back into app.unreadCount. The when block shows spinner, error, an empty note or the ticket list
 * in that order of precedence, and TicketCard draws each ticket with a border while it holds
 * focus.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.MarkReadRequest
import com.ralretra.vaultstream.data.api.SupportTicketItem

/** Ticket filters: every ticket, content requests only, or problem reports only. */
private val TICKET_CATEGORIES = listOf(null to "All", "request" to "Requests", "report" to "Reports")

/**
 * The user's support tickets (content requests and problem reports) with their status and the
 * staff response. Opening the screen marks every response read and refreshes app.unreadCount.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportScreen(navController: NavController) {
    val app = LocalContext.current.applicationContext as VaultStreamApplication
    // null means no filter and is passed to getMyTickets as is.
    val category = remember { mutableStateOf<String?>(null) }
    val tickets = remember { mutableStateOf<List<SupportTicketItem>>(emptyList()) }
    // Starts true so the spinner, not "No tickets yet", shows before the first load finishes.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    // Keyed on the category value, so each chip tap reloads; the first run loads with null, the
    // All filter.
    LaunchedEffect(category.value) {
        loading.value = true
        try {
            tickets.value = app.apiClient.api.getMyTickets(category.value).tickets
            // error is cleared only after a successful load, and a failed load keeps the previous
            // tickets in state while the error text hides them.
            error.value = null
        } catch (e: Exception) {
            error.value = "Could not load tickets: ${e.message}"
        }
        // Outside the try so the spinner stops after success and failure alike.
        loading.value = false
    }
    LaunchedEffect(Unit) {
        try {
            app.apiClient.api.markTicketsRead(MarkReadRequest(all = true))
            // Read after marking, so the count is fetched only once the mark-read call has
            // returned.
            app.unreadCount.value = app.apiClient.api.getUnreadCount().count
        } catch (_: Exception) {
            // The count stays as it was; pollUnreadCount refreshes it later.
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Support") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF0D0D12))
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip's selected state compares with category, null included, so All is
                // selected while no filter is set.
                TICKET_CATEGORIES.forEach { (value, label) ->
                    FilterChip(selected = category.value == value, onClick = { category.value = value }, label = { Text(label) })
                }
            }
            when {
                loading.value -> CircularProgressIndicator(color = Color(0xFF00BCD4))
                error.value != null -> Text(error.value ?: "", color = Color(0xFFF44336))
                tickets.value.isEmpty() -> Text("No tickets yet", color = Color.White.copy(alpha = 0.7f))
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Ticket ids key the rows, so they must be unique in the list.
                    items(tickets.value, key = { it.id }) { TicketCard(it) }
                }
            }
        }
    }
}

/** One ticket: subject, category, status and date, then the staff response when there is one. */
@Composable
private fun TicketCard(ticket: SupportTicketItem) {
    // onFocusChanged sits before focusable so it sees that element's focus; the flag then adds the
    // 2dp cyan border.
    val focused = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focused.value = it.isFocused }
            .focusable()
            .then(if (focused.value) Modifier.border(2.dp, Color(0xFF00BCD4), RoundedCornerShape(8.dp)) else Modifier)
            .background(Color(0xFF1A1A2E), RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(ticket.subject, color = Color.White)
        // Missing category, status or date are dropped by listOfNotNull before joining; only the
        // first ten characters of createdAt are shown.
        Text(
            listOfNotNull(ticket.category, ticket.status, ticket.createdAt?.take(10)).joinToString(" · "),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp,
        )
        // The response heading and text appear only when staff have answered.
        ticket.response?.let {
            Text("Staff response", color = Color(0xFF00BCD4), fontSize = 12.sp)
            Text(it, color = Color.White.copy(alpha = 0.9f))
        }
    }
}
