package com.ralretra.vaultstream.update

import android.app.DownloadManager
import android.content.Context
import com.ralretra.vaultstream.VaultStreamApplication

/**
 * Keeps the id of the update download that DownloadManager runs in the "vaultstream" preferences,
 * so that a new start can reopen the update screen while that download still runs.
 */
object UpdateDownloadWorker {
    private const val KEY_DOWNLOAD_ID = "update_download_id"

    /** Remembers the download that UpdateViewModel has just enqueued. */
    fun saveDownloadId(context: Context, id: Long) {
        context.getSharedPreferences("vaultstream", Context.MODE_PRIVATE)
            .edit().putLong(KEY_DOWNLOAD_ID, id).apply()
    }

    /** The remembered download id, or -1 when no update download was started. */
    fun pendingDownloadId(context: Context): Long =
        context.getSharedPreferences("vaultstream", Context.MODE_PRIVATE).getLong(KEY_DOWNLOAD_ID, -1L)

    /** True while DownloadManager reports the remembered download as pending, running or paused. */
    fun hasPendingResume(app: VaultStreamApplication): Boolean {
        val id = pendingDownloadId(app)
        if (id == -1L) return false
        val downloadManager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        return downloadManager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
            cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) in
                listOf(DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED)
        } ?: false
    }
}
