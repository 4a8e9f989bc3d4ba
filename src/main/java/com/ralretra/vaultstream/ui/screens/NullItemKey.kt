/*
 * A key function that returns null for any item it receives.
 */
package com.ralretra.vaultstream.ui.screens

internal object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
