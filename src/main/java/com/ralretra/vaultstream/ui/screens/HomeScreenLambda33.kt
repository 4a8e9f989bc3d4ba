package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.Composer
import androidx.navigation.NavController

/**
 * Holds every argument the home screen body needs so it can be invoked later with a Composer. The
 * fields never change after construction, so each call passes the same values again.
 */
class HomeScreenLambda33(
    private val libraryState: LibraryState,
    private val isLibraryEmpty: Boolean,
    private val rows: List<*>,
    private val continueItems: List<*>,
    private val selectedSeason: Int?,
    private val selectedEpisode: Int?,
    private val index: Int,
    private val query: String,
    private val progress: Map<*, *>,
    private val isFocused: Boolean,
    private val isRefreshing: Boolean,
    private val count: Int,
    private val columns: Int,
    private val onOpenDetail: Function2<*, *, *>,
    private val position: Int,
    private val onSelect: Function1<*, *>,
    private val onAction: Function2<*, *, *>,
    private val onFocus: Function1<*, *>,
    private val onClick: Function1<*, *>,
    private val onRetry: Function0<*>,
    private val onDismiss: Function1<*, *>,
    private val navController: NavController,
    private val changed1: Int,
    private val changed2: Int,
    private val changed3: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * changed1 to changed3 pass through unchanged before the composer's own flags. Keep the
     * argument order matching homeScreenLambda33, because many parameters share a type and a swap
     * would still compile.
     */
    override fun invoke(composer: Composer, changed: Int) {
        homeScreenLambda33(libraryState, isLibraryEmpty, rows, continueItems, selectedSeason, selectedEpisode, index, query, progress, isFocused, isRefreshing, count, columns, onOpenDetail, position, onSelect, onAction, onFocus, onClick, onRetry, onDismiss, navController, changed1, changed2, changed3, composer, changed)
    }
}
