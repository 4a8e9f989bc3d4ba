/*
 * Key function that maps every item, of any type, to null.
 */
package com.ralretra.vaultstream.ui.screens

object ContinueTabNoKey : (Any?) -> Any? {
    override fun invoke(
        item: Any?
    ): Any? = null
}
