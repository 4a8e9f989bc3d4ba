package com.ralretra.vaultstream.update

// PLACEHOLDER for the update download (issue 9).
import com.ralretra.vaultstream.VaultStreamApplication

object UpdateDownloadWorker {
    fun hasPendingResume(app: VaultStreamApplication): Boolean = false
}
