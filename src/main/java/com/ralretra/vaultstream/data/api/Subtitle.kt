package com.ralretra.vaultstream.data.api

import kotlinx.serialization.Serializable

/**
 * All three fields lack defaults, so decoding fails if any is missing.
 */
@Serializable
data class Subtitle(
    val language: String,      // Nome do idioma
    val code: String,          // Código do idioma
    val url: String            // URL do arquivo de legenda
)
