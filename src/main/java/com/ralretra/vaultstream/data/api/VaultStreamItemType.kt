package com.ralretra.vaultstream.data.api

/**
 * Sent to the server as the lower-case name.
 */
enum class VaultStreamItemType { MOVIE, TV }
