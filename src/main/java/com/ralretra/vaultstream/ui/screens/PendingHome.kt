package com.ralretra.vaultstream.ui.screens

// PLACEHOLDER for the Home area, replaced by the Home work (issue 4). Delete this file then.
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralretra.vaultstream.data.api.GenreItem
import com.ralretra.vaultstream.data.api.HomeRow

@Composable fun HomeScreen(navController: NavController) { Text("Home") }
@Composable internal fun BottomProgress(scope: BoxScope, progress: Float) {}
internal fun updateCwFocused(state: MutableState<Boolean>, focused: Boolean) { state.value = focused }
internal suspend fun scrollToRowCenter(state: LazyListState, index: Int) {}
@Composable internal fun HomeContentRow(row: HomeRow, initialCenter: Int, isFocused: Boolean, onFocusRow: () -> Unit, onCenterChange: (Int) -> Unit, onCardClick: (com.ralretra.vaultstream.data.api.HomeCard) -> Unit, onFocusPrev: () -> Boolean, onFocusNext: () -> Unit, isTv: Boolean, currentPreviewId: Int?, newFocusRestoreTrigger: Int) {}
internal val LETTERS = listOf("All")
internal val YEAR_RANGES = listOf(YearRange("Any", null, null))
@Composable internal fun LetterChip(letter: String, selectedLetter: String, onLetterChange: (String) -> Unit, isTv: Boolean) {}
@Composable internal fun genreButtonLabel(selectedGenres: List<String>) {}
@Composable internal fun genreMenuItems(selectedGenres: List<String>, onGenreChange: (List<String>) -> Unit, genres: List<GenreItem>) {}
@Composable internal fun yearButtonLabel(label: String) {}
@Composable internal fun yearMenuItems(onYearChange: (Int?, Int?) -> Unit, yearMin: Int?) {}
@Composable internal fun sortButtonLabel(sortIndex: Int) {}
@Composable internal fun sortMenuItems(onSortChange: (Int) -> Unit, sortIndex: Int, onClose: () -> Unit) {}
