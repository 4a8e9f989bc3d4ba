package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.Composer
import androidx.navigation.NavController

class HomeScreenLambda66(
    private val items: List<*>,
    private val showHeader: Boolean,
    private val isLoading: Boolean,
    private val navController: NavController,
    private val content: Function2<*, *, *>,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * showHeader and isLoading share a type, so keep their order matching homeScreenLambda66.
     */
    override fun invoke(composer: Composer, changed: Int) {
        homeScreenLambda66(items, showHeader, isLoading, navController, content, changed1, changed2, composer, changed)
    }
}
