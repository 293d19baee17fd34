/*
 * Wraps two HTTP backends behind suspend functions. Catalog calls for categories, live, VOD and
 * series lists, details and short EPG go through config.apiUrl with extra query parameters.
 * License, profile, favorites and VOD-progress calls go to config.portalBaseUrl(), either as GET
 * queries or as POSTed JSON bodies. GET calls funnel through the private reified get helper, which
 * runs on Dispatchers.IO, throws on any non-2xx status and decodes leniently. POST calls build
 * their own requests on the same client and decode with JsonFormat. A second client with longer
 * timeouts serves only APK downloads: downloadApk resolves the URL and cleans up on failure, and
 * downloadApkFromUrl streams the bytes and reports progress.
 */
package com.welvelia.tv

import android.content.Context
import android.os.Build
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds no state besides its two clients; every method receives server addresses and credentials
 * through its parameters, so calls need no particular order.
 */
class IptvApi {
    /**
     * Shared by the catalog, portal and get calls: a stalled connect fails after 15 s and a
     * stalled read after 30 s instead of hanging the coroutine.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Used only by downloadApkFromUrl; OkHttp's read timeout limits the gap between received
     * chunks, not the whole transfer, so a large APK over a slow link can still finish.
     */
    private val downloadClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(600, TimeUnit.SECONDS)
        .build()

    suspend fun liveCategories(config: IptvConfig): List<CategoryDto> {
        val category = get<List<CategoryDto>>(config.apiUrl("get_live_categories"))
        return category
    }

    suspend fun liveStreams(config: IptvConfig): List<LiveStreamDto> = get(config.apiUrl("get_live_streams"))

    /**
     * Requests each selected category separately and merges the results; a category whose request
     * or decoding fails contributes an empty list instead of failing the whole call.
     */
    suspend fun liveStreamsForCategories(config: IptvConfig, categoryIds: List<String>): List<LiveStreamDto> {
        return withContext(Dispatchers.IO) {
            // Drops the pseudo-category "all" and duplicates, so ["all","5","5"] makes one request
            // for category 5 and ["all"] alone returns empty without any request.
            val categorySet = categoryIds.filter { it != "all" }.toSet()
            if (categorySet.isEmpty()) return@withContext emptyList()
            // distinctBy keeps the first copy of each streamId, so a channel listed in two
            // categories appears once, where the earlier category in set order placed it.
            categorySet.flatMap { categoryId ->
                runCatching { get<List<LiveStreamDto>>(config.apiUrl("get_live_streams") + "&category_id=$categoryId") }.getOrDefault(emptyList())
            }.distinctBy { it.streamId }
        }
    }

    suspend fun vodCategories(config: IptvConfig): List<CategoryDto> {
        return get(config.apiUrl("get_vod_categories"))
    }

    suspend fun vodStreams(config: IptvConfig, categoryId: String? = null): List<LiveStreamDto> {
        // Null, blank or "all" return an empty list without a network call, so this method never
        // asks for the whole VOD catalogue.
        val selectedCategory = categoryId?.takeIf { it.isNotBlank() && it != "all" }
        if (selectedCategory == null) return emptyList()

        return get(config.apiUrl("get_vod_streams") + "&category_id=$selectedCategory")
    }

    /**
     * Builds one details model from either the series-info or the VOD-info endpoint; missing
     * fields become empty strings and a missing or blank name falls back to fallbackTitle.
     */
    suspend fun vodMediaDetails(config: IptvConfig, id: Int, isSeries: Boolean, fallbackTitle: String): VodMediaDetails {
        return withContext(Dispatchers.IO) {
            if (isSeries) {
                val info = get<SeriesInfoDto>(config.apiUrl("get_series_info") + "&series_id=$id")
                // year keeps the first four characters of releaseDate, so "2019-04-12" gives
                // "2019", and a shorter value is kept whole.
                return@withContext VodMediaDetails(
                    title = info.info?.name?.takeIf { it.isNotBlank() } ?: fallbackTitle,
                    plot = info.info?.plot.orEmpty().cleanMediaText(),
                    genres = info.info?.genre.orEmpty().cleanMediaText(),
                    year = info.info?.releaseDate.orEmpty().take(4),
                    cast = info.info?.cast.orEmpty().cleanMediaText(),
                    director = info.info?.director.orEmpty().cleanMediaText(),
                    rating = info.info?.rating.orEmpty(),
                    posterUrl = info.info?.cover.orEmpty(),
                    source = "IPTV"
                )
            }

            // The same id is sent as vod_id, stream_id and id, so the request carries it under all
            // three parameter names.
            val info = get<VodInfoDto>(config.apiUrl("get_vod_info") + "&vod_id=$id&stream_id=$id&id=$id")
            val detail = info.info
            // The plot prefers description and uses plot only when description is blank. The
            // poster takes the first non-blank of movieImage, coverBig and cover, else an empty
            // string.
            VodMediaDetails(
                title = detail?.name?.takeIf { it.isNotBlank() } ?: fallbackTitle,
                plot = detail?.description.orEmpty().ifBlank { detail?.plot.orEmpty() }.cleanMediaText(),
                genres = detail?.genre.orEmpty().cleanMediaText(),
                year = detail?.releaseDate.orEmpty().take(4),
                cast = detail?.cast.orEmpty().cleanMediaText(),
                director = detail?.director.orEmpty().cleanMediaText(),
                rating = detail?.rating.orEmpty(),
                posterUrl = detail?.movieImage?.takeIf { it.isNotBlank() }
                    ?: detail?.coverBig.orEmpty().takeIf { it.isNotBlank() }
                    ?: detail?.cover.orEmpty().takeIf { it.isNotBlank() }
                    ?: "",
                source = "IPTV"
            )
        }
    }

    suspend fun seriesCategories(config: IptvConfig): List<CategoryDto> {
        return get(config.apiUrl("get_series_categories"))
    }

    suspend fun seriesList(config: IptvConfig, categoryId: String? = null): List<SeriesDto> {
        // Same rule as vodStreams: null, blank or "all" return an empty list without a request.
        val selectedCategory = categoryId?.takeIf { it.isNotBlank() && it != "all" }
        if (selectedCategory == null) return emptyList()

        return get(config.apiUrl("get_series") + "&category_id=$selectedCategory")
    }

    suspend fun seriesEpisodes(config: IptvConfig, seriesId: Int): List<LiveStreamDto> {
        return withContext(Dispatchers.IO) {
            // Reads the whole series info and passes its episodes together with seriesId to
            // parseSeriesEpisodes, whose result is the returned list.
            val info = get<SeriesInfoDto>(config.apiUrl("get_series_info") + "&series_id=$seriesId")
            parseSeriesEpisodes(info.episodes, seriesId)
        }
    }

    suspend fun shortEpgPrograms(config: IptvConfig, streamId: Int, limit: Int = 12): List<EpgProgram> {
        return withContext(Dispatchers.IO) {
            val response = get<ShortEpgResponse>(config.apiUrl("get_short_epg") + "&stream_id=$streamId&limit=$limit")
            // Listings whose decoded title is blank are dropped. A null description becomes empty,
            // and both timestamps pass through toEpgMillis.
            response.epg_listings.mapNotNull { dto ->
                val title = dto.title.decodeEpgText()
                if (title.isBlank()) null else EpgProgram(
                    title = title,
                    description = dto.description?.decodeEpgText().orEmpty(),
                    start = dto.start_timestamp.toEpgMillis(),
                    stop = dto.stop_timestamp.toEpgMillis()
                )
            }
        }
    }

    /**
     * Posts the device body and decodes LicenseStatus with a parser that ignores unknown keys; a
     * non-2xx reply throws IllegalStateException naming the status code.
     */
    suspend fun checkLicense(config: IptvConfig, deviceUuid: String): LicenseStatus {
        return withContext(Dispatchers.IO) {
            val bodyJson = devicePortalBody(config, deviceUuid)
            val request = Request.Builder()
                .url("${config.portalBaseUrl()}/api/license/check")
                .post(bodyJson.toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("License HTTP ${response.code}")
                val body = response.body!!.string()
                val parsed = Json { ignoreUnknownKeys = true }.decodeFromString(LicenseStatus.serializer(), body)
                parsed
            }
        }
    }

    suspend fun latestApp(portalBaseUrl: String = "https://portal.example"): AppLatest {
        // Trailing slashes are stripped from the base, so "host/" and "host" reach the same
        // endpoint.
        return get("${portalBaseUrl.trimEnd('/')}/api/app/latest")
    }

    suspend fun profiles(config: IptvConfig, deviceUuid: String): List<AppProfileDto> {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("${config.portalBaseUrl()}/api/pairing/profiles")
                .post(devicePortalBody(config, deviceUuid).toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("Profiles HTTP ${response.code}")
                // Decoded with JsonFormat rather than the lenient parser used by get, so field
                // handling follows that shared configuration.
                JsonFormat.decodeFromString(ListSerializer(AppProfileDto.serializer()), response.body!!.string())
            }
        }
    }

    /**
     * Sends profileId in place of config.profileId. A reply whose config is null throws rather
     * than returning a config.
     */
    suspend fun configForProfile(config: IptvConfig, deviceUuid: String, profileId: Int): IptvConfig {
        return withContext(Dispatchers.IO) {
            val bodyJson = devicePortalBody(config, deviceUuid, profileId)
            val request = Request.Builder()
                .url(config.portalBaseUrl() + "/api/pairing/config")
                .post(bodyJson.toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("Profile HTTP ${response.code}")
                val body = response.body!!.string()
                JsonFormat.decodeFromString(PortalConfigResponse.serializer(), body).config
                    ?: error("Portal returned empty profile config")
            }
        }
    }

    suspend fun favoriteIds(config: IptvConfig): List<Int> {
        return withContext(Dispatchers.IO) {
            // The token is URL-encoded so characters such as & or = cannot break the query;
            // profileId is numeric and inserted as is.
            get<List<Int>>("${config.portalBaseUrl()}/api/favorites?token=${URLEncoder.encode(config.appToken, "UTF-8")}&profileId=${config.profileId}")
        }
    }

    suspend fun favoriteLists(config: IptvConfig): List<FavoriteListDto> {
        return withContext(Dispatchers.IO) {
            get<List<FavoriteListDto>>("${config.portalBaseUrl()}/api/favorites/lists?token=${URLEncoder.encode(config.appToken, "UTF-8")}&profileId=${config.profileId}")
        }
    }

    suspend fun favoriteListItems(config: IptvConfig, listId: Int): List<Int> {
        return withContext(Dispatchers.IO) {
            // listId goes into the path; the token and profileId are encoded the same way as in
            // favoriteIds.
            get<List<Int>>("${config.portalBaseUrl()}/api/favorites/lists/$listId/items?token=${URLEncoder.encode(config.appToken, "UTF-8")}&profileId=${config.profileId}")
        }
    }

    suspend fun toggleFavorite(config: IptvConfig, listId: Int, channel: LiveStreamDto): List<Int> {
        return withContext(Dispatchers.IO) {
            // The body is built by hand: only the token is escaped, while profileId, listId and
            // streamId are numbers inserted directly. The reply is the id list returned by the
            // server.
            val bodyJson = "{\"token\":\"${jsonEscape(config.appToken)}\",\"profileId\":${config.profileId},\"listId\":$listId,\"streamId\":${channel.streamId}}"
            val request = Request.Builder()
                .url("${config.portalBaseUrl()}/api/favorites/toggle")
                .post(bodyJson.toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("Favorite HTTP ${response.code}")
                JsonFormat.decodeFromString(ListSerializer(Int.serializer()), response.body!!.string())
            }
        }
    }

    suspend fun vodProgress(config: IptvConfig): VodProgressResponse {
        return withContext(Dispatchers.IO) {
            get<VodProgressResponse>("${config.portalBaseUrl()}/api/vod/progress?token=${URLEncoder.encode(config.appToken, "UTF-8")}&profileId=${config.profileId}")
        }
    }

    suspend fun saveVodProgress(config: IptvConfig, entries: List<VodProgressDto>): List<VodProgressDto> {
        return withContext(Dispatchers.IO) {
            // Entries are serialized with JsonFormat, and the resulting array is spliced unquoted
            // into the hand-built body under "entries".
            val entriesJson = JsonFormat.encodeToString(ListSerializer(VodProgressDto.serializer()), entries)
            val bodyJson = "{\"token\":\"${jsonEscape(config.appToken)}\",\"profileId\":${config.profileId},\"entries\":$entriesJson}"
            val request = Request.Builder()
                .url("${config.portalBaseUrl()}/api/vod/progress")
                .post(bodyJson.toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("Progress HTTP ${response.code}")
                // Returns the entry list from the server's reply, not the list that was sent.
                JsonFormat.decodeFromString(ListSerializer(VodProgressDto.serializer()), response.body!!.string())
            }
        }
    }

    // JSON body that identifies this device to the portal.
    internal fun devicePortalBody(config: IptvConfig, deviceUuid: String, profileId: Int = config.profileId): String {
        // Manufacturer and model are joined with a space and trimmed, so an empty part leaves no
        // stray space.
        val deviceName = jsonEscape("${Build.MANUFACTURER} ${Build.MODEL}".trim())
        val platform = jsonEscape("Android TV")
        val osVersion = jsonEscape("Android ${Build.VERSION.RELEASE} / SDK ${Build.VERSION.SDK_INT}")
        val macAddress = jsonEscape(deviceMacAddress())
        // profileId defaults to config.profileId; configForProfile overrides it to ask the portal
        // about another profile while keeping the same token and device fields.
        return "{\"token\":\"" + jsonEscape(config.appToken) + "\",\"profileId\":" + profileId +
            ",\"deviceUuid\":\"" + jsonEscape(deviceUuid) + "\",\"deviceName\":\"" + deviceName + "\",\"platform\":\"" + platform +
            "\",\"osVersion\":\"" + osVersion + "\",\"appVersion\":\"" + appVersion +
            "\",\"macAddress\":\"" + macAddress + "\"}"
    }

    /**
     * Reified, so each caller's return type selects the decoder without a serializer argument. It
     * switches to Dispatchers.IO itself around the blocking execute(), and the use block closes
     * the response on success and on error.
     */
    private suspend inline fun <reified T> get(url: String): T = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            val body = response.body!!.string()
            Json { ignoreUnknownKeys = true }.decodeFromString<T>(body)
        }
    }

    /**
     * Downloads into a cache file named after version, or "update" when version is blank. If
     * anything fails, the partial file is deleted and the original exception is rethrown.
     */
    suspend fun downloadApk(context: Context, url: String, version: String, portalBaseUrl: String, onProgress: (Int) -> Unit): File {
        return withContext(Dispatchers.IO) {
            val target = File(context.cacheDir, "crazy-iptv-${if (version.isBlank()) "update" else version}.apk")
            // A leftover file from an earlier attempt is removed before writing starts.
            if (target.isFile) {
                target.delete()
            }
            // Relative download links are resolved against the portal.
            val downloadUrl = if (url.startsWith("http://") || url.startsWith("https://")) url
            else portalBaseUrl.trimEnd('/') + "/" + url.trimStart('/')

            try {
                downloadApkFromUrl(downloadUrl, target, onProgress)
            } catch (downloadError: Exception) {
                // runCatching keeps a failing delete from replacing the download error that is
                // rethrown next.
                runCatching { target.delete() }
                throw downloadError
            }
        }
    }

    internal suspend fun downloadApkFromUrl(url: String, target: File, onProgress: (Int) -> Unit): File {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "CRAZY-IPTV-AndroidTV/$appVersion")
            .header("Accept", "application/vnd.android.package-archive, application/octet-stream, */*")
            .get()
            .build()
        downloadClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Up to 120 characters of the error body, flattened to one line, are appended to
                // the message so server-side errors can be told apart.
                val errorBody = response.body?.string()?.take(120)?.replace('\n', ' ')?.trim().orEmpty()
                error("Download HTTP ${response.code} from $url${if (errorBody.isNotBlank()) ": $errorBody" else ""}")
            }
            val responseBody = response.body ?: error("Empty download from $url")
            // A zero or negative content length is treated as unknown (-1), which sends every
            // chunk to the megabyte branch instead of the percentage branch.
            val length = responseBody.contentLength().takeIf { it > 0L } ?: -1L
            responseBody.byteStream().use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var bytesRead = 0L
                    // Starting at 0 means the first chunk always passes the time check and reports
                    // at once.
                    var lastProgressUiUpdateMs = 0L
                    while (true) {
                        val read = input.read(buffer)
                        // read returns -1 at end of stream; a result of 0 also ends the loop.
                        if (read <= 0) break
                        output.write(buffer, 0, read)
                        bytesRead += read
                        val now = System.currentTimeMillis()
                        if (length > 0L) {
                            // Capped at 99 while streaming: 512 KiB of 1 MiB gives 50. The
                            // completion report is left to reportFullProgress after the file
                            // check, so the stream itself never signals completion.
                            val percent = ((bytesRead * 100L) / length).toInt().coerceIn(0, 99)
                            // Throttle UI updates, except near the end of the download.
                            val shouldUpdate = now - lastProgressUiUpdateMs >= 200L || percent >= 99
                            if (shouldUpdate) {
                                lastProgressUiUpdateMs = now
                                reportProgress(onProgress, percent)
                            }
                        } else if (now - lastProgressUiUpdateMs >= 400L) {
                            // Unknown size: report downloaded megabytes, negated, instead of a percentage.
                            lastProgressUiUpdateMs = now
                            // Whole megabytes, at least 1: 3.5 MiB gives 3, and 300 KiB gives 1.
                            // They are reported at most once every 400 ms.
                            val megabytes = (bytesRead / (1024L * 1024L)).toInt().coerceAtLeast(1)
                            reportNegativeProgress(onProgress, megabytes)
                        }
                    }
                }
            }
            // A missing or zero-length file throws here; when called from downloadApk, that
            // exception leads to the file being deleted.
            if (!target.isFile || target.length() <= 0L) error("Downloaded APK file is empty from $url")
            reportFullProgress(onProgress)
        }
        return target
    }

}
