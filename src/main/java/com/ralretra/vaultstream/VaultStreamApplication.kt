/*
 * Builds the app's shared services once in onCreate and holds app-wide Compose state for notices,
 * kid mode and a player event log. onCreate creates the token store, API client, repository,
 * preferences and auth helpers, then restores dismissed notice ids and kid mode from the
 * "vaultstream" shared preferences. It then builds telemetry and tries to obtain the cast context.
 * Notice and kid-mode changes write to the same preferences file and update the state objects
 * together. The lateinit services are usable only after onCreate has run, and Coil asks
 * newImageLoader for the app-wide image loader.
 */
package com.ralretra.vaultstream

import android.app.Application
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.ralretra.vaultstream.data.FavoritesPreferences
import com.ralretra.vaultstream.data.MediaRepository
import com.ralretra.vaultstream.data.api.ApiClient
import com.ralretra.vaultstream.data.api.FavoritesApi
import com.ralretra.vaultstream.data.api.Notice
import com.ralretra.vaultstream.data.telemetry.TelemetryReporter
import com.ralretra.vaultstream.data.auth.AuthManager
import com.ralretra.vaultstream.data.auth.LinkManager
import com.ralretra.vaultstream.data.auth.TokenStore
import com.google.android.gms.cast.framework.CastContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class VaultStreamApplication : Application(), ImageLoaderFactory {
    /**
     * Every lateinit field below is assigned only in onCreate, so reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tokenStore: TokenStore
    lateinit var apiClient: ApiClient
    lateinit var telemetry: TelemetryReporter
    lateinit var repository: MediaRepository
    lateinit var favoritesPreferences: FavoritesPreferences
    lateinit var authManager: AuthManager
    lateinit var linkManager: LinkManager
    /**
     * Calls apiClient.create on every read instead of caching the result, so it needs apiClient to
     * be set already.
     */
    val favoritesApi: FavoritesApi get() = apiClient.create(FavoritesApi::class.java)
    /**
     * ignoreUnknownKeys lets decoding skip JSON fields that have no matching property instead of
     * failing.
     */
    val json = Json { ignoreUnknownKeys = true }

    /** Data of the intent that launched the app, until the root has handled it. */
    val pendingDeepLink = mutableStateOf<String?>(null)

    fun setPendingDeepLink(link: String?) {
        pendingDeepLink.value = link
    }
    /** Non-null only when the cast framework could be initialised. */
    var castContext: CastContext? = null
        private set

    // Player log: the last 100 captured player events
    val playerLog = mutableListOf<String>()
    /**
     * Holds a single listener: setting a new one replaces the old, and null clears it.
     */
    private var playerLogListener: ((String) -> Unit)? = null

    fun setPlayerLogListener(listener: ((String) -> Unit)?) {
        playerLogListener = listener
    }

    /**
     * The lock covers only the add and trim, so readers of playerLog elsewhere should synchronize
     * on it too; the listener then runs outside the lock on the caller's thread.
     */
    fun addPlayerLog(msg: String) {
        synchronized(playerLog) {
            playerLog.add(msg)
            // Keeps at most 100 entries: the 101st add drops index 0, bringing the size back to
            // 100.
            if (playerLog.size > 100) playerLog.removeAt(0)
        }
        playerLogListener?.invoke(msg)
    }

    // ── Admin notices ──────────────────────────────────────────────────────────
    val notices = mutableStateOf<List<Notice>>(emptyList())
    val dismissedNoticeIds = mutableStateOf<Set<Int>>(emptySet())
    /** Count of unread admin notices */
    val unreadCount = mutableStateOf(0)

    /** Fetch notices from the server and keep only the active ones. */
    suspend fun refreshNotices() {
        // Any failure returns early, leaving the previous notices list in place.
        val list = try {
            apiClient.api.getNotices(291).notices
                .filter { it.status == "active" }
        } catch (e: Exception) { return }
        notices.value = list
    }

    fun dismissNotice(id: Int) {
        // Re-dismissing an id already in the set leaves it unchanged but still rewrites the
        // preference.
        val updated = dismissedNoticeIds.value + id
        dismissedNoticeIds.value = updated
        // Ids are stored as strings because SharedPreferences only holds string sets; apply writes
        // asynchronously.
        getSharedPreferences("vaultstream", MODE_PRIVATE)
            .edit().putStringSet("dismissed_notices", updated.map { it.toString() }.toSet()).apply()
    }

    /** Dismisses every critical notice now shown; the ids are kept across restarts. */
    fun dismissCriticalNotice() {
        // Only critical notices in the current list are dismissed, and each one rewrites the
        // preference separately.
        notices.value.filter { it.level == "critical" }.forEach { dismissNotice(it.id) }
    }

    // ── Kid Mode ───────────────────────────────────────────────────────────────
    val kidModeActive  = mutableStateOf(false)
    val kidModeLevel   = mutableIntStateOf(1)

    fun enableKidMode(level: Int) {
        val prefs = getSharedPreferences("vaultstream", MODE_PRIVATE)
        // Preferences are written before the state changes; apply does not wait for the disk
        // write.
        prefs.edit()
            .putBoolean("kid_mode_active", true)
            .putInt("kid_mode_level", level)
            .apply()
        kidModeActive.value = true
        kidModeLevel.intValue = level
    }

    fun disableKidMode() {
        // Leaves the stored and in-memory level untouched, and only clears the active flag.
        getSharedPreferences("vaultstream", MODE_PRIVATE)
            .edit().putBoolean("kid_mode_active", false).apply()
        kidModeActive.value = false
    }

    override fun onCreate() {
        super.onCreate()
        tokenStore = TokenStore(this)
        apiClient = ApiClient(tokenStore)
        repository = MediaRepository(this)
        favoritesPreferences = FavoritesPreferences(this)
        authManager = AuthManager(this)
        linkManager = LinkManager(this)
        // Load persisted dismissed notices
        val persisted = getSharedPreferences("vaultstream", MODE_PRIVATE)
            .getStringSet("dismissed_notices", emptySet()) ?: emptySet()
        // Entries that don't parse as integers are dropped by toIntOrNull.
        dismissedNoticeIds.value = persisted.mapNotNull { it.toIntOrNull() }.toSet()
        // Load kid mode state
        val kmPrefs = getSharedPreferences("vaultstream", MODE_PRIVATE)
        kidModeActive.value   = kmPrefs.getBoolean("kid_mode_active", false)
        kidModeLevel.intValue = kmPrefs.getInt("kid_mode_level", 1)
        // Built once at startup with the token as it stands then; a null token becomes "", and a
        // null ANDROID_ID becomes a new random UUID on each start.
        telemetry = TelemetryReporter(
            tokenStore.serverUrl,
            tokenStore.getToken() ?: "",
            TelemetryReporter.deviceType(),
            "1.0.5",
            android.provider.Settings.Secure.getString(
                contentResolver, android.provider.Settings.Secure.ANDROID_ID
            ) ?: java.util.UUID.randomUUID().toString()
        )
        // On failure the error goes to the player log and castContext stays null.
        try {
            castContext = CastContext.getSharedInstance(this)
        } catch (e: Exception) {
            addPlayerLog("Cast unavailable: ${e.message}")
        }
    }

    // Custom ImageLoader:
    //  - 15 s read timeout
    //  - Auto-retry up to 2 times on unsuccessful responses
    //  - crossfade for perceived speed
    override fun newImageLoader(): ImageLoader {
        val retryClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // Only unsuccessful responses are retried; an exception thrown by proceed
                // propagates without a retry.
                var response = chain.proceed(request)
                var tryCount = 0
                // Allows three attempts in total. For example, 500, 500, 500 stops with tryCount 2
                // and returns the third response, which is still unsuccessful.
                while (!response.isSuccessful && tryCount < 2) {
                    // Each failed response is closed before the next attempt, so its connection is
                    // released.
                    response.close()
                    tryCount++
                    response = chain.proceed(request)
                }
                response
            }
            .build()

        // Every request goes through retryClient, because the callFactory lambda returns that same
        // client.
        return ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(0.20)   // 20 % of available memory for decoded bitmaps
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("coil_cache"))
                    .maxSizeBytes(100L * 1024 * 1024)   // 100 MB disk cache
                    .build()
            }
            .crossfade(true)
            .callFactory { retryClient }
            .build()
    }
}
