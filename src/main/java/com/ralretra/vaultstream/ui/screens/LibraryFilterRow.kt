/*
 * Draws the library's filter controls as one grid item: a row of genre, year and sort dropdowns
 * above a horizontally scrolling A–Z letter strip. The caller owns every selection and passes it
 * in with a change callback, so this code only displays current values and reports user choices
 * back. Each dropdown's open flag is the only state kept here, remembered across recompositions.
 * The class is used by calling an instance from inside a lazy grid item scope.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralretra.vaultstream.data.api.GenreItem

/**
 * Bundles current filter values with their callbacks so a grid can render the whole filter bar
 * through a single object; nothing here changes the values directly.
 */
internal class LibraryFilterRow(
    private val selectedLetter: String,
    private val onLetterChange: (String) -> Unit,
    private val isTv: Boolean,
    private val selectedGenres: List<String>,
    private val onGenreChange: (List<String>) -> Unit,
    private val genres: List<GenreItem>,
    private val yearMin: Int?,
    private val yearMax: Int?,
    private val onYearChange: (Int?, Int?) -> Unit,
    private val sortIndex: Int,
    private val onSortChange: (Int) -> Unit,
) {

    /**
     * As an operator extension on LazyGridItemScope, an instance can be called like a function,
     * but only from within a grid item's content.
     */
    @Composable
    operator fun LazyGridItemScope.invoke() {
        Column {
            // Row 1: Genre / Year / Sort
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Genre filter (multi-select)
                var genreExpanded by remember { mutableStateOf(false) }
                // Each Box takes an equal third of the row width through weight(1f) and serves as
                // the anchor, so the dropdown opens beneath its own button.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    OutlinedButton(
                        onClick = { genreExpanded = true },
                        modifier = Modifier.fillMaxWidth().height(32.dp),
                    ) { genreButtonLabel(selectedGenres) }
                    DropdownMenu(expanded = genreExpanded, onDismissRequest = { genreExpanded = false }) {
                        // Unlike the year and sort menus, no close lambda is passed here; in this
                        // code the genre menu closes only on a dismiss request.
                        genreMenuItems(selectedGenres, onGenreChange, genres)
                    }
                }
                // Year filter
                var yearRangeExpanded by remember { mutableStateOf(false) }
                // The current bounds must match both yearMin and yearMax of a YEAR_RANGES entry
                // exactly. Any pair not listed there, such as one set through some other path,
                // gets the "Any" label.
                val activeYearRange = YEAR_RANGES.firstOrNull { it.yearMin == yearMin && it.yearMax == yearMax }
                val yearLabel = activeYearRange?.label ?: "Any"
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    OutlinedButton(
                        onClick = { yearRangeExpanded = true },
                        modifier = Modifier.fillMaxWidth().height(32.dp),
                    ) { yearButtonLabel(yearLabel) }
                    DropdownMenu(expanded = yearRangeExpanded, onDismissRequest = { yearRangeExpanded = false }) {
                        // The trailing lambda lets the menu close itself once a range is picked;
                        // yearMin is passed so the menu can see the current choice.
                        yearMenuItems(onYearChange, yearMin) { yearRangeExpanded = false }
                    }
                }
                // Sort
                var sortExpanded by remember { mutableStateOf(false) }
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    OutlinedButton(
                        onClick = { sortExpanded = true },
                        modifier = Modifier.fillMaxWidth().height(32.dp),
                    ) { sortButtonLabel(sortIndex) }
                    DropdownMenu(expanded = sortExpanded, onDismissRequest = { sortExpanded = false }) {
                        // Passes sortIndex so the menu can see the active option, and closes the
                        // menu after a pick.
                        sortMenuItems(onSortChange, sortIndex) { sortExpanded = false }
                    }
                }
            }

            // Row 2: A-Z
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Emits one chip per LETTERS entry. Each chip receives selectedLetter to compare
                // against and isTv so it can adapt to TV use.
                items(LETTERS.size) { index ->
                    LetterChip(LETTERS[index], selectedLetter, onLetterChange, isTv)
                }
            }
        }
    }
}
