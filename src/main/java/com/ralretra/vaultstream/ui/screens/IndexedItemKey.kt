/*
 * Turns a per-item key function into a lookup by index over a fixed list.
 */
package com.ralretra.vaultstream.ui.screens

internal class IndexedItemKey<T>(
    val key: Function1<T, Any?>,
    val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
