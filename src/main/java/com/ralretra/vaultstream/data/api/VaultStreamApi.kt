/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions, each of which returns the
 * decoded response body and throws on a non-2xx status. Paths are relative, so they resolve
 * against the base URL of whichever Retrofit instance creates this interface. Retrofit leaves any
 * null query argument out of the URL, so callers send only the filters they set. Most routes sit
 * under api/v1, and the support and library-check calls sit under api/support.
 */
package com.ralretra.vaultstream.data.api

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface VaultStreamApi {
    /**
     * The string map is sent as the request body through the configured converter, so its keys
     * become the field names the server receives.
     */
    @POST("api/v1/activate")
    suspend fun activate(@Body body: Map<String, String>): ActivateResponse

    /**
     * With maturity left null, no maturity parameter is sent and the server applies its own
     * default.
     */
    @GET("api/v1/home")
    suspend fun getHome(@Query("maturity") maturity: String? = null): HomeResponse

    @GET("api/v1/continue-watching")
    suspend fun getContinueWatching(@Query("maturity") maturity: String? = null): ContinueWatchingResponse

    @GET("api/v1/search")
    suspend fun search(
        @Query("q") query: String,
        @Query("limit") limit: Int = 10,
    ): SearchResponse

    /**
     * Retrofit emits one genre pair for each list element, so ["Drama","Comedy"] becomes
     * genre=Drama&genre=Comedy. The defaults request page 1 with 50 items, newest-added first.
     * Passing null for sort or order drops that parameter.
     */
    @GET("api/v1/library/movies")
    suspend fun getMovies(
        @Query("genre") genres: List<String>? = null,
        @Query("year_min") yearMin: Int? = null,
        @Query("year_max") yearMax: Int? = null,
        @Query("sort") sort: String? = "added",
        @Query("order") order: String? = "desc",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50,
        @Query("letter") letter: String? = null,
        @Query("maturity") maturity: String? = null,
    ): PaginatedResponse<MediaCard>

    /**
     * Takes the same query set as getMovies against the tv route, so a filter change usually has
     * to be made in both.
     */
    @GET("api/v1/library/tv")
    suspend fun getTvShows(
        @Query("genre") genres: List<String>? = null,
        @Query("year_min") yearMin: Int? = null,
        @Query("year_max") yearMax: Int? = null,
        @Query("sort") sort: String? = "added",
        @Query("order") order: String? = "desc",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50,
        @Query("letter") letter: String? = null,
        @Query("maturity") maturity: String? = null,
    ): PaginatedResponse<MediaCard>

    /**
     * Takes the numeric id as a path segment, and the detail comes back inside an ApiResponse
     * wrapper.
     */
    @GET("api/v1/media/movie/{id}")
    suspend fun getMovieDetail(@Path("id") id: Int): ApiResponse<MediaDetail>

    @GET("api/v1/media/tv/{id}")
    suspend fun getTvDetail(@Path("id") id: Int): ApiResponse<MediaDetail>

    /**
     * Season and episode are added only when they are non-null, so a movie request passes neither.
     */
    @GET("api/v1/media/{id}/play")
    suspend fun getPlaybackInfo(
        @Path("id") id: Int,
        @Query("season") season: Int? = null,
        @Query("episode") episode: Int? = null,
        @Query("device_type") deviceType: String? = null,
    ): PlaybackInfo

    @GET("api/v1/genres")
    suspend fun getGenres(): GenresResponse

    // Playback position
    @GET("api/v1/playback-progress")
    suspend fun getPlaybackProgress(): PlaybackProgressResponse

    /**
     * Sends the position in the body to the media's path, and the reply is read as a plain string
     * map.
     */
    @PUT("api/v1/playback-position/{id}")
    suspend fun putPlaybackPosition(@Path("id") mediaId: Int, @Body body: PositionRequest): Map<String, String>

    // Version
    @GET("api/v1/version")
    suspend fun getVersion(): VersionInfo

    // Favorites
    @GET("api/v1/favorites")
    suspend fun getFavorites(): PaginatedResponse<MediaCard>

    /**
     * Posts to the same path that removeFavorite deletes, so the HTTP method alone decides add or
     * remove.
     */
    @POST("api/v1/favorites/{mediaId}")
    suspend fun addFavorite(@Path("mediaId") mediaId: Int): FavoriteToggleResponse

    @DELETE("api/v1/favorites/{mediaId}")
    suspend fun removeFavorite(@Path("mediaId") mediaId: Int): FavoriteToggleResponse

    // Cast
    @POST("api/v1/cast/create")
    suspend fun createCastToken(@Body body: CastCreateRequest): CastTokenResponse

    // Notices
    @GET("api/v1/notices")
    suspend fun getNotices(@Query("version_code") versionCode: Int): NoticesResponse

    /**
     * Uses the same route as getNotices, and the extra history parameter defaults to 1.
     */
    @GET("api/v1/notices")
    suspend fun getNoticesHistory(
        @Query("version_code") versionCode: Int,
        @Query("history") history: Int = 1,
    ): NoticesResponse

    // Health check
    @GET("api/v1/health")
    suspend fun getHealth(): HealthResponse

    // App version
    @GET("api/v1/version")
    suspend fun getAppVersion(): AppVersionInfo

    // Screener
    @GET("api/v1/screener/batch")
    suspend fun getScreenerBatch(
        @Query("filter") filter: String = "movie",
        @Query("limit") limit: Int = 10,
    ): ScreenerBatchResponse

    @GET("api/v1/screener/stats")
    suspend fun getScreenerStats(): ScreenerStatsResponse

    /**
     * Sent as a POST, with the mark request as the JSON body.
     */
    @POST("api/v1/screener/mark")
    suspend fun putScreenerMark(@Body body: ScreenerMarkRequest): ScreenerMarkResponse

    /**
     * Also a POST, with the reset request as the body.
     */
    @POST("api/v1/screener/reset")
    suspend fun putScreenerReset(@Body body: ScreenerResetRequest): ScreenerResetResponse

    // Staff credits
    @GET("api/v1/staff/{id}/credits")
    suspend fun getStaffCredits(@Path("id") staffId: Int): StaffCreditsResponse

    // Kid level
    @GET("api/v1/me/kid-level")
    suspend fun getKidLevel(): KidLevelResponse

    /**
     * Replaces the level with a PUT, and the reply uses the same type as getKidLevel.
     */
    @PUT("api/v1/me/kid-level")
    suspend fun setKidLevel(@Body body: KidLevelRequest): KidLevelResponse

    // Subscription
    @GET("api/v1/subscription")
    suspend fun getSubscription(): SubscriptionResponse

    // Library check
    @GET("api/support/check-library")
    suspend fun checkLibrary(
        @Query("tmdb_id") tmdbId: Int,
        @Query("type") type: String,
    ): CheckLibraryResponse

    /**
     * Sends every item to check in one request body, not one query per item.
     */
    @POST("api/support/check-library-batch")
    suspend fun checkLibraryBatch(@Body body: BatchCheckRequest): BatchCheckResponse

    // Support — tickets / unread / request / report
    @GET("api/support/tickets")
    suspend fun getMyTickets(@Query("category") category: String? = null): TicketsResponse

    @GET("api/support/unread-responses")
    suspend fun getUnreadCount(): UnreadCountResponse

    /**
     * Unlike search, this endpoint takes its text as "query" and needs a type.
     */
    @GET("api/support/search")
    suspend fun searchTmdb(
        @Query("query") query: String,
        @Query("type") type: String,
    ): TmdbSearchResponse

    @POST("api/support/request")
    suspend fun submitContentRequest(@Body body: SubmitRequestRequest): SubmitRequestResponse

    @POST("api/support/report")
    suspend fun submitReport(@Body body: ReportRequest): ReportResult

    /**
     * The request body identifies the tickets to mark as read.
     */
    @POST("api/support/mark-read")
    suspend fun markTicketsRead(@Body body: MarkReadRequest): MarkReadResponse
}
