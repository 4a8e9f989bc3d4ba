package com.ralretra.vaultstream.ui.screens

import androidx.compose.runtime.Composer

import com.ralretra.vaultstream.data.api.HomeRow

/**
 * Holds one HomeRow with its callbacks and selection state. A null selectedIndex is passed on as
 * it is.
 */
class HomeScreenLambda9(
    private val row: HomeRow,
    private val index: Int,
    private val isSelected: Boolean,
    private val onLongPress: Function0<*>,
    private val onPlay: Function1<*, *>,
    private val onDetail: Function1<*, *>,
    private val onRefresh: Function0<*>,
    private val onDismiss: Function0<*>,
    private val isFocused: Boolean,
    private val selectedIndex: Int?,
    private val changed1: Int,
    private val changed2: Int,
    private val changed3: Int,
    private val changed4: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The four changed values go before the composer and its own changed flag.
     */
    override fun invoke(composer: Composer, changed: Int) {
        homeScreenLambda9(row, index, isSelected, onLongPress, onPlay, onDetail, onRefresh, onDismiss, isFocused, selectedIndex, changed1, changed2, changed3, changed4, composer, changed)
    }
}
