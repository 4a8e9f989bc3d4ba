package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralretra.vaultstream.data.api.GenreItem

/** "All" (no letter sent), "#" (titles starting with a digit), then A to Z. */
internal val LETTERS = listOf("All", "#") + ('A'..'Z').map { it.toString() }

/** Year presets; each has its own yearMin, which is how the menu marks the chosen one. */
internal val YEAR_RANGES = listOf(
    YearRange("Any", null, null),
    YearRange("2020s", 2020, 2029),
    YearRange("2010s", 2010, 2019),
    YearRange("2000s", 2000, 2009),
    YearRange("1990s", 1990, 1999),
    YearRange("Older", 1900, 1989),
)

/** Sort choices, by index; the first is the API's own default (recently added first). */
internal val SORT_OPTIONS = listOf(
    SortOption("added", "desc", "Recently added"),
    SortOption("title", "asc", "Title A-Z"),
    SortOption("year", "desc", "Newest"),
    SortOption("year", "asc", "Oldest"),
    SortOption("rating", "desc", "Top rated"),
)

private val CHIP_SELECTED = Color(0xFF00BCD4)

/** One A-Z chip; the selected letter is filled cyan, a TV-focused one gets a white outline. */
@Composable
internal fun LetterChip(letter: String, selectedLetter: String, onLetterChange: (String) -> Unit, isTv: Boolean) {
    var focused by remember { mutableStateOf(false) }
    val selected = letter == selectedLetter
    Text(
        text = letter,
        modifier = Modifier
            .onFocusChanged { focused = it.isFocused }
            .then(if (isTv && focused) Modifier.border(1.dp, Color.White, RoundedCornerShape(12.dp)) else Modifier)
            .background(if (selected) CHIP_SELECTED else Color.White.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
            .clickable { onLetterChange(letter) }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = if (selected) Color.Black else Color.White.copy(alpha = 0.85f),
        fontSize = 12.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
    )
}

/** "Genre" with none chosen, the name with one, "first +N" with more. */
@Composable
internal fun genreButtonLabel(selectedGenres: List<String>) {
    val label = when (selectedGenres.size) {
        0 -> "Genre"
        1 -> selectedGenres.first()
        else -> "${selectedGenres.first()} +${selectedGenres.size - 1}"
    }
    Text(label, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** One item per genre with its count; a tap adds or removes it, a check marks the chosen ones. */
@Composable
internal fun genreMenuItems(selectedGenres: List<String>, onGenreChange: (List<String>) -> Unit, genres: List<GenreItem>) {
    genres.forEach { genre ->
        val chosen = genre.name in selectedGenres
        DropdownMenuItem(
            text = { Text("${genre.name} (${genre.count})") },
            onClick = { onGenreChange(if (chosen) selectedGenres - genre.name else selectedGenres + genre.name) },
            leadingIcon = { if (chosen) Icon(Icons.Default.Check, contentDescription = null) },
        )
    }
}

/** "Year" while no range is set, else the preset's label. */
@Composable
internal fun yearButtonLabel(label: String) {
    Text(if (label == "Any") "Year" else label, fontSize = 12.sp, maxLines = 1)
}

/**
 * One item per preset in YEAR_RANGES; the one whose yearMin is set is checked. Picking one sets it
 * and closes the menu.
 */
@Composable
internal fun yearMenuItems(onYearChange: (Int?, Int?) -> Unit, yearMin: Int?, onClose: () -> Unit) {
    YEAR_RANGES.forEach { range ->
        DropdownMenuItem(
            text = { Text(range.label) },
            onClick = {
                onYearChange(range.yearMin, range.yearMax)
                onClose()
            },
            leadingIcon = { if (range.yearMin == yearMin) Icon(Icons.Default.Check, contentDescription = null) },
        )
    }
}

/** The chosen sort option's label. */
@Composable
internal fun sortButtonLabel(sortIndex: Int) {
    Text(SORT_OPTIONS[sortIndex].label, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** One item per sort option; picking one sets it and closes the menu. */
@Composable
internal fun sortMenuItems(onSortChange: (Int) -> Unit, sortIndex: Int, onClose: () -> Unit) {
    SORT_OPTIONS.forEachIndexed { index, option ->
        DropdownMenuItem(
            text = { Text(option.label) },
            onClick = {
                onSortChange(index)
                onClose()
            },
            leadingIcon = { if (index == sortIndex) Icon(Icons.Default.Check, contentDescription = null) },
        )
    }
}
