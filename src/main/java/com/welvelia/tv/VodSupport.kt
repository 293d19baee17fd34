/*
 * Carries video-on-demand data between the panel, TMDB and the player. VodEntry rows and parsed
 * series episodes both end as LiveStreamDto, with a stream type of "movie" or "episode", the
 * parent series id, the season and the episode number, so the player can treat them alike. The
 * serializable DTOs decode the panel's series and movie info, leaving the episode list as raw JSON
 * for parseSeriesEpisodes. TmdbLookup makes one blocking HTTP search on the IO dispatcher and maps
 * the first hit to VodMediaDetails, giving null on any missing input or failure.
 */
package com.welvelia.tv

import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

/** A movie or series row of the Movies and Series tabs, or an entry of continue watching. */
data class VodEntry(
    val streamId: Int,
    val name: String,
    val categoryId: String?,
    val isSeries: Boolean,
    val containerExtension: String? = null,
    val seriesId: Int = 0,
    val season: Int = 0,
    val episodeNum: Int = 0,
    val playAsEpisode: Boolean = false,
) {
    /**
     * An alias of streamId.
     */
    val id: Int get() = streamId

    /**
     * Series rows become "episode" and all others "movie". A seriesId of 0 or below leaves the
     * parent id null, and the category id stays a string primitive.
     */
    fun toPlayable(): LiveStreamDto = LiveStreamDto(
        name = name,
        streamIdElement = JsonPrimitive(streamId),
        categoryIdElement = categoryId?.let { JsonPrimitive(it) },
        containerExtension = containerExtension,
        streamTypeRaw = if (isSeries) "episode" else "movie",
        parentSeriesIdElement = seriesId.takeIf { it > 0 }?.let { JsonPrimitive(it) },
        season = season,
        episodeNum = episodeNum,
    )
}

/**
 * episodes stays raw JSON because its shape varies: a season-keyed object or a plain list.
 */
@Serializable
data class SeriesInfoDto(
    val info: SeriesInfoDetails? = null,
    val episodes: JsonElement? = null,
)

/**
 * Every field defaults to null, so absent keys still decode.
 */
@Serializable
data class SeriesInfoDetails(
    val name: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val rating: String? = null,
    val cover: String? = null,
)

@Serializable
data class VodInfoDto(val info: VodInfoDetails? = null)

/**
 * releasedate, movie_image and cover_big are mapped by SerialName, and every field is nullable
 * with a null default.
 */
@Serializable
data class VodInfoDetails(
    val name: String? = null,
    val description: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    @SerialName("releasedate") val releaseDate: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val rating: String? = null,
    @SerialName("movie_image") val movieImage: String? = null,
    @SerialName("cover_big") val coverBig: String? = null,
    val cover: String? = null,
)

/** Collapses the white space of panel text. */
fun String.cleanMediaText(): String = trim().replace(Regex("\\s+"), " ")

/**
 * A series' episodes from get_series_info, which groups them by season ({"1": [...]}) or sends one
 * list; each becomes a playable episode of [seriesId], in season and episode order.
 */
fun parseSeriesEpisodes(episodes: JsonElement?, seriesId: Int): List<LiveStreamDto> {
    /**
     * In an object, each season's array is flattened and values that are not arrays are dropped.
     * In an array, nested arrays are flattened and other elements are kept as they are. Null or a
     * primitive gives no episodes.
     */
    val all = when (episodes) {
        is JsonObject -> episodes.values.flatMap { (it as? JsonArray).orEmpty() }
        is JsonArray -> episodes.flatMap { (it as? JsonArray) ?: listOf(it) }
        else -> emptyList()
    }
    /**
     * Elements that are not objects, and episodes whose id is not an integer, are skipped.
     */
    return all.mapNotNull { element ->
        val episode = element as? JsonObject ?: return@mapNotNull null
        val id = episode.str("id").toIntOrNull() ?: return@mapNotNull null
        // A blank title becomes "S" + season + "E" + episode_num as sent: season "1" and
        // episode_num "2" give "S1E2". A season or number that will not parse becomes 0 and sorts
        // first.
        LiveStreamDto(
            name = episode.str("title").ifBlank { "S${episode.str("season")}E${episode.str("episode_num")}" },
            streamIdElement = JsonPrimitive(id),
            containerExtension = episode.str("container_extension").ifBlank { null },
            streamTypeRaw = "episode",
            parentSeriesIdElement = JsonPrimitive(seriesId),
            season = episode.str("season").toIntOrNull() ?: 0,
            episodeNum = episode.str("episode_num").toIntOrNull() ?: 0,
        )
    }.sortedWith(compareBy({ it.season }, { it.episodeNum }))
}

/**
 * TMDB search by the clean title and year of a panel title. Its address, image address and API
 * key are settings; with no key it asks nothing and gives null.
 */
object TmdbLookup {
    /**
     * One client shared by all lookups, with an 8 s connect and a 12 s read timeout.
     */
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()

    /**
     * Runs on the IO dispatcher. It returns null with no app context, a blank key or a blank clean
     * title, and inside runCatching also on a non-2xx answer, no results or any thrown error.
     */
    suspend fun fetch(title: String, isSeries: Boolean): VodMediaDetails? = withContext(Dispatchers.IO) {
        val context = AppServices.contextOrNull() ?: return@withContext null
        // ifBlank's lambda returns from the whole block, so a blank key ends the lookup before any
        // request.
        val key = AppSettings.tmdbApiKey(context).ifBlank { return@withContext null }
        val clean = cleanTitle(title)
        if (clean.title.isBlank()) return@withContext null
        val kind = if (isSeries) "tv" else "movie"
        val yearParam = if (isSeries) "first_air_date_year" else "year"
        // Series search /search/tv with first_air_date_year, and movies /search/movie with year.
        // For example, a movie with clean title "Heat" and year "1995" yields
        // …/search/movie?api_key=…&query=Heat&year=1995&language=<tag>. The year is appended
        // unencoded.
        val url = AppSettings.tmdbUrl(context).trimEnd('/') + "/search/$kind?api_key=" + enc(key) +
            "&query=" + enc(clean.title) + (if (clean.year.isNotBlank()) "&$yearParam=${clean.year}" else "") +
            "&language=" + enc(Locale.getDefault().toLanguageTag())
        runCatching {
            http.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val root = JsonFormat.parseToJsonElement(response.body?.string().orEmpty()).jsonObject
                // Only the first result is used.
                val hit = root["results"]?.jsonArray?.firstOrNull()?.jsonObject ?: return@use null
                val poster = hit.str("poster_path")
                VodMediaDetails(
                    title = hit.str("title").ifBlank { hit.str("name") },
                    plot = hit.str("overview"),
                    rating = hit.str("vote_average"),
                    year = hit.str("release_date").ifBlank { hit.str("first_air_date") }.take(4),
                    genres = "",
                    director = "",
                    cast = "",
                    posterUrl = if (poster.isBlank()) "" else AppSettings.tmdbImageUrl(context).trimEnd('/') + poster,
                    source = "TMDB",
                )
            }
        }.getOrNull()
    }

    /**
     * Form-style UTF-8 encoding, so spaces become "+".
     */
    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")
}
