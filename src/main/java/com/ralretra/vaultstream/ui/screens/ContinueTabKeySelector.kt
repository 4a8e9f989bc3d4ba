/*
 * Adapts a per-item key function to index-based lookup by fetching the item at each index.
 */
package com.ralretra.vaultstream.ui.screens

class ContinueTabKeySelector(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ): Any? = key(items[index])
}
