package com.ralretra.vaultstream.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.navigation.NavController

import com.ralretra.vaultstream.data.api.HomeResponse

/**
 * Holds home screen arguments, including the list scroll state, and passes them again with a
 * Composer on each invoke.
 */
class HomeScreenLambda3(
    private val isCompact: Boolean,
    private val title: String,
    private val response: HomeResponse,
    private val isLoading: Boolean,
    private val isEmpty: Boolean,
    private val navController: NavController,
    private val listState: LazyListState,
    private val onItemClick: Function1<*, *>,
    private val index: Int,
    private val onHeaderClick: Function1<*, *>,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * isCompact, isLoading and isEmpty are all Booleans, so their positions must match
     * homeScreenLambda3 or they swap silently.
     */
    override fun invoke(composer: Composer, changed: Int) {
        homeScreenLambda3(isCompact, title, response, isLoading, isEmpty, navController, listState, onItemClick, index, onHeaderClick, changed1, changed2, composer, changed)
    }
}
