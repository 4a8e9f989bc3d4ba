/*
 * Suspends while the application object refreshes its notices.
 */
package com.ralretra.vaultstream.ui

import com.ralretra.vaultstream.VaultStreamApplication

/**
 * Callers must invoke this from a coroutine.
 */
suspend fun refreshNoticesTask(app: VaultStreamApplication) {
    app.refreshNotices()
}
