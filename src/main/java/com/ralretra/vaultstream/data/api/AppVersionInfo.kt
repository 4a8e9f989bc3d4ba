/*
 * Serializable release metadata whose snake_case JSON keys map onto camelCase Kotlin properties
 * through SerialName.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys absent from decoded JSON fall back to the defaults, so minVersionCode becomes 0 and channel
 * becomes "stable".
 */
@Serializable
data class AppVersionInfo(
    val version: String,
    @SerialName("version_code") val versionCode: Int,
    @SerialName("min_app_version") val minAppVersion: String,
    @SerialName("min_version_code") val minVersionCode: Int = 0,
    @SerialName("server_url") val serverUrl: String,
    @SerialName("apk_url") val apkUrl: String,
    val changelog: String = "",
    val channel: String = "stable",
)
