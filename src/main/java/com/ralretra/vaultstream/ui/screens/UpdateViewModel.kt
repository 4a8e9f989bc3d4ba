/*
 * Checks the server for a newer app version, downloads its APK through the system DownloadManager
 * and exposes every step as Compose state. A check fills updateInfo, which updateAvailable and
 * updateRequired compare with this build's version code. downloadUpdate enqueues the APK, stores
 * the id and starts pollDownload. pollDownload queries every 500 ms until the download succeeds,
 * fails or vanishes. After success, installReady is true and getDownloadedApkUri gives the file.
 * reset cancels polling and clears every field.
 */
package com.ralretra.vaultstream.ui.screens

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ralretra.vaultstream.VaultStreamApplication
import com.ralretra.vaultstream.data.api.AppVersionInfo
import com.ralretra.vaultstream.update.UpdateDownloadWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateViewModel(private val context: Context) {
    /**
     * The cast throws if the application class differs; it is needed only for apiClient.
     */
    private val app = context.applicationContext as VaultStreamApplication

    var updateInfo by mutableStateOf<AppVersionInfo?>(null)
        private set
    var isChecking by mutableStateOf(false)
    var isDownloading by mutableStateOf(false)
    var downloadProgress by mutableStateOf(0)
    var errorMessage by mutableStateOf<String?>(null)
    /**
     * -1L means no download, which installReady and getDownloadedApkUri rely on.
     */
    var downloadId by mutableStateOf(-1L)

    /**
     * After a successful poll, isDownloading is false, the id is kept and progress is 100, so this
     * is true; a failure resets the id to -1 and it stays false.
     */
    val installReady: Boolean
        get() = !isDownloading && downloadId != -1L && downloadProgress >= 100

    // 291 is the version code of this build
    val updateAvailable: Boolean
        get() {
            val info = updateInfo ?: return false
            return info.versionCode > 291
        }

    val updateRequired: Boolean
        get() {
            val info = updateInfo ?: return false
            // With minVersionCode 300 this is true even before comparing versionCode.
            return 291 < info.minVersionCode
        }

    private var pollJob: Job? = null

    /**
     * Clears the old error first; on failure the assignment never happens, so the previous
     * updateInfo stays, and finally resets isChecking either way.
     */
    suspend fun checkForUpdateAsync() {
        isChecking = true
        errorMessage = null
        try {
            updateInfo = withContext(Dispatchers.IO) {
                app.apiClient.api.getAppVersion()
            }
        } catch (e: Exception) {
            errorMessage = "Failed to check for updates: ${e.message}"
        } finally {
            isChecking = false
        }
    }

    fun checkForUpdate() {
        if (isChecking) return
        // Launches on a fresh IO scope so the call returns at once.
        CoroutineScope(Dispatchers.IO).launch { checkForUpdateAsync() }
    }

    fun downloadUpdate() {
        // Does nothing until a check has filled updateInfo.
        val info = updateInfo ?: return
        isDownloading = true
        downloadProgress = 0

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val request = DownloadManager.Request(Uri.parse(info.apkUrl))
            .setTitle("VaultStream Update")
            .setDescription("Downloading version ${info.version}")
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            .setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                "vaultstream-update-v${info.versionCode}.apk"
            )
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        downloadId = downloadManager.enqueue(request)
        UpdateDownloadWorker.saveDownloadId(context, downloadId)
        pollDownload()
    }

    /** Follows downloadId in DownloadManager until it succeeds, fails or is gone. */
    fun pollDownload() {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // Cancels any earlier loop so only one coroutine writes the progress fields.
        pollJob?.cancel()
        pollJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                var bytesDownloaded = 0L
                var bytesTotal = -1L
                // Stays -1 when the query returns null or no row, which routes to the cancelled
                // branch.
                var dmStatus = -1
                var failReason = -1

                downloadManager.query(
                    DownloadManager.Query().setFilterById(downloadId)
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val downloadedIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        val totalIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        val statusIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                        val reasonIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)
                        bytesDownloaded = cursor.getLong(downloadedIdx)
                        bytesTotal = cursor.getLong(totalIdx)
                        dmStatus = cursor.getInt(statusIdx)
                        failReason = cursor.getInt(reasonIdx)
                        // Unknown size (-1) leaves progress unchanged; otherwise 3,500,000 of
                        // 7,000,000 bytes gives 350,000,000 / 7,000,000 = 50, multiplied in Long
                        // before dividing.
                        if (bytesTotal > 0) {
                            downloadProgress = ((bytesDownloaded * 100) / bytesTotal).toInt()
                        }
                    }
                }

                // Pending, running and paused statuses match no branch, so the loop waits and
                // queries again.
                when (dmStatus) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        // Forced to 100 because the byte ratio may not have reached it on the last
                        // read.
                        downloadProgress = 100
                        isDownloading = false
                        break
                    }
                    DownloadManager.STATUS_FAILED -> {
                        errorMessage = "Download failed (code $failReason). Please try again."
                        isDownloading = false
                        // Clearing the id keeps installReady false and makes getDownloadedApkUri
                        // return null.
                        downloadId = -1L
                        downloadProgress = 0
                        break
                    }
                    -1 -> {
                        errorMessage = "Download was cancelled."
                        isDownloading = false
                        downloadId = -1L
                        downloadProgress = 0
                        break
                    }
                }
                delay(500)
            }
        }
    }

    fun stopPolling() {
        // Only stops watching; the download itself continues in DownloadManager and state is kept.
        pollJob?.cancel()
        pollJob = null
    }

    fun getDownloadedApkUri(): Uri? {
        if (downloadId == -1L) return null
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // DownloadManager returns null here unless the download finished successfully.
        return downloadManager.getUriForDownloadedFile(downloadId)
    }

    fun reset() {
        // Cancels polling first so a running loop cannot write into the cleared fields.
        stopPolling()
        updateInfo = null
        isChecking = false
        isDownloading = false
        downloadProgress = 0
        errorMessage = null
        downloadId = -1L
    }
}
