package com.ralretra.vaultstream.data.api

import retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.ralretra.vaultstream.data.auth.TokenStore
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Retrofit on OkHttp against the server address in [tokenStore]. The stored token goes out as a
 * bearer header on every call; a new server address builds the services anew.
 */
class ApiClient(private val tokenStore: TokenStore) {
    private val json = Json { ignoreUnknownKeys = true }
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val token = tokenStore.getToken()
            val request = if (token.isNullOrEmpty()) chain.request()
            else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            chain.proceed(request)
        }
        .build()
    private var baseUrl: String? = null
    private var retrofit: Retrofit? = null
    private val services = mutableMapOf<Class<*>, Any>()

    @Synchronized
    fun <T : Any> create(service: Class<T>): T {
        val url = tokenStore.serverUrl
        val current = retrofit?.takeIf { url == baseUrl } ?: Retrofit.Builder()
            .baseUrl("$url/")
            .client(http)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .also { baseUrl = url; retrofit = it; services.clear() }
        return service.cast(services.getOrPut(service) { current.create(service) })
    }

    val api: VaultStreamApi get() = create(VaultStreamApi::class.java)

    /** A show's detail and whether it is among the favourites. */
    suspend fun getMediaDetail(id: Int): MediaDetailResult {
        val media = requireNotNull(api.getTvDetail(id).item) { "Show $id not found" }
        return MediaDetailResult(media, media.isFavorited)
    }
}
