package com.ralretra.vaultstream.data.auth

import android.content.Context

/**
 * Keeps the activation token and the server address in the "vaultstream" preferences. The server
 * address is the one setting that the API client, telemetry, cast and the speed test read.
 */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("vaultstream", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString("token", null)

    fun saveToken(token: String) {
        prefs.edit().putString("token", token).apply()
    }

    /** True once a token is stored, which is what every job behind the activation needs. */
    fun isConfigured(): Boolean = !getToken().isNullOrEmpty()

    /** Base address of the server, without a trailing slash. */
    var serverUrl: String
        get() = prefs.getString("server_url", DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL
        set(value) {
            prefs.edit().putString("server_url", value.trim().trimEnd('/')).apply()
        }

    companion object {
        const val DEFAULT_SERVER_URL = "https://media-host.example"
    }
}
