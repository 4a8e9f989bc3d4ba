package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

/**
 * The server's version, read from the same endpoint as AppVersionInfo.
 */
@Serializable
data class VersionInfo(
    val version: String,
)
