/*
 * Turns catalogue data into a details card for a video-on-demand title. Plain JSON objects from an
 * IPTV provider become VodMediaDetails through str and xtreamInfoFromJson. mergeVodDetails
 * combines that record with a second optional record, and VodMediaDetailsOverlay draws the result
 * full-screen. cleanTitle splits a raw listing name into a bare title and a year. The overlay
 * fetches its poster by itself through loadPosterBitmap, on the IO dispatcher, each time the
 * poster URL changes.
 */
package com.welvelia.tv

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * Gives the trimmed text of a primitive value. A missing key, a JSON null, or an object or array
 * value (where jsonPrimitive throws, caught by runCatching) all give "", so callers can chain
 * ifBlank fallbacks.
 */
fun JsonObject.str(key: String): String =
    this[key]?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }.orEmpty().trim()

// Strips country prefixes, episode markers and quality/language tags, and pulls out a "(year)" if present.
fun cleanTitle(raw: String): CleanTitle {
    // Example: "PL | Movie Name (2019) 4K" loses "PL | " here, then "4K" in the tag step, and ends
    // as title "Movie Name" with year "2019".
    val withoutPrefix = Regex("^\\s*[\\[(\\|]?\\s*[A-Z]{2,3}\\s*[\\])\\|:\\-]\\s*").replace(raw.trim(), "")
    val withoutEpisode = Regex("\\b[sS]\\d{1,2}\\s*[eE]\\d{1,3}\\b").replace(withoutPrefix, "")
    val withoutTags = Regex(
        "\\b(4k|uhd|fhd|hd|sd|hevc|h265|h264|web-?dl|bluray|dvdrip|pl|eng|vod|lektor|napisy)\\b",
        RegexOption.IGNORE_CASE
    ).replace(withoutEpisode, "")
    // The closing parenthesis is required, so a bare "2019" is neither taken as the year nor
    // removed from the title.
    val year = Regex("\\(?(19|20)\\d{2}\\)").find(withoutTags)?.value?.replace(Regex("[()]"), "") ?: ""
    // Removing the year and tags leaves double spaces and stray separators, so runs of spaces
    // collapse to one and edge '-', ':' and '|' are cut.
    val title = Regex("\\(?(19|20)\\d{2}\\)").replace(withoutTags, "")
        .replace(Regex("\\s{2,}"), " ")
        .trim()
        .trim('-', ':', '|')
    return CleanTitle(title, year)
}

fun mergeVodDetails(xtream: VodMediaDetails?, tmdb: VodMediaDetails?, fallback: String): VodMediaDetails {
    // The longer plot wins, e.g. 120 characters from tmdb against 300 from xtream picks xtream. On
    // equal length maxByOrNull keeps the first, which is tmdb.
    val plot = listOfNotNull(tmdb?.plot, xtream?.plot)
        .maxByOrNull { it.length }
        .orEmpty()
    val posterUrl = tmdb?.posterUrl?.takeIf { it.isNotBlank() }
        ?: xtream?.posterUrl.orEmpty()
    // Equal sources collapse through distinct. Two different ones give "A + B" with tmdb first,
    // and both null gives "IPTV".
    val sources = listOfNotNull(tmdb?.source, xtream?.source).distinct().joinToString(" + ").ifBlank { "IPTV" }
    return VodMediaDetails(
        title = tmdb?.title?.takeIf { it.isNotBlank() }
            ?: xtream?.title?.takeIf { it.isNotBlank() }
            ?: fallback,
        plot = plot,
        rating = tmdb?.rating?.takeIf { it.isNotBlank() } ?: xtream?.rating.orEmpty(),
        year = tmdb?.year?.takeIf { it.isNotBlank() } ?: xtream?.year.orEmpty(),
        genres = xtream?.genres?.takeIf { it.isNotBlank() } ?: tmdb?.genres.orEmpty(),
        director = xtream?.director.orEmpty(),
        cast = xtream?.cast.orEmpty(),
        posterUrl = posterUrl,
        source = sources
    )
}

fun xtreamInfoFromJson(root: JsonObject, fallbackTitle: String): VodMediaDetails {
    // Accepts both a wrapped {"info": {...}} response and a flat object; a non-object "info" also
    // falls back to root.
    val info = root["info"] as? JsonObject ?: root
    return VodMediaDetails(
        title = info.str("name").ifBlank { info.str("o_name") }.ifBlank { fallbackTitle },
        plot = info.str("plot").ifBlank { info.str("description") },
        rating = info.str("rating").ifBlank { info.str("rating_5based") },
        year = (info.str("releasedate").ifBlank { info.str("releaseDate") }).take(4),
        genres = info.str("genre"),
        director = info.str("director"),
        cast = info.str("cast"),
        posterUrl = info.str("movie_image").ifBlank { info.str("cover_big") }.ifBlank { info.str("cover") },
        source = "IPTV"
    )
}

suspend fun loadPosterBitmap(url: String): ImageBitmap? = withContext(Dispatchers.IO) {
    // Any thrown failure, such as a malformed URL or a network error, turns into null through
    // getOrNull, so callers only see a bitmap or null.
    runCatching {
        val req = Request.Builder().url(url).get().build()
        TmdbLookup.http.newCall(req).execute().use { response ->
            if (!response.isSuccessful) return@withContext null
            val bytes = response.body?.bytes() ?: return@withContext null
            // decodeByteArray gives null for bytes it cannot decode, which also yields no poster.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }
    }.getOrNull()
}

@Composable
fun VodMediaDetailsOverlay(details: VodMediaDetails?, loading: Boolean, onClose: () -> Unit) {
    val closeFocus = remember { FocusRequester() }
    // Focus is requested again whenever details or loading change, so the Box keeps receiving
    // remote key presses after the content updates.
    LaunchedEffect(details, loading) { runCatching { closeFocus.requestFocus() } }
    // Keyed on the URL, the poster resets to null when the URL changes, and the placeholder shows
    // until the new load finishes.
    var poster by remember(details?.posterUrl) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(details?.posterUrl) {
        // Only URLs starting with "http" are fetched; blank or other values leave the poster null.
        poster = details?.posterUrl?.takeIf { it.startsWith("http") }?.let { loadPosterBitmap(it) }
    }
    Box(
        Modifier.fillMaxSize().background(Color(0x99000000)).focusRequester(closeFocus)
            .onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.I || e.key == Key.Menu || e.key == Key.Info || e.key == Key.Back || e.key == Key.Escape)) {
                    // Returning true consumes the key, so Back or Enter does not also reach the
                    // screen underneath.
                    onClose(); true
                } else false
            }
            .focusable()
            .clickable { onClose() },
        contentAlignment = Alignment.Center
    ) {
        Row(
            Modifier.fillMaxWidth(0.86f).fillMaxHeight(0.78f)
                .clip(RoundedCornerShape(14.dp))
                .background(Brand.surface)
                .border(2.dp, Brand.magenta, RoundedCornerShape(14.dp))
                .padding(20.dp)
                .clickable { }
        ) {
            Box(
                Modifier.width(180.dp).fillMaxHeight().clip(RoundedCornerShape(10.dp)).background(Color(0xFF1B1428)),
                contentAlignment = Alignment.Center
            ) {
                if (poster != null) {
                    Image(poster!!, contentDescription = details?.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    // With no bitmap, "…" shows while loading and "No cover" otherwise, including
                    // after a failed download.
                    Text(if (loading) "…" else "No cover", color = Brand.muted, fontSize = 14.sp)
                }
            }
            Spacer(Modifier.width(18.dp))
            Column(Modifier.fillMaxSize()) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            details?.title ?: tr("Informacje", "Details"),
                            color = Brand.accent, fontSize = 26.sp, fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis, maxLines = 2
                        )
                        // Blank parts are dropped, e.g. year "2019", rating "7.5", genres "Drama"
                        // give "2019  ·  ★ 7.5  ·  Drama", and an empty result shows no line.
                        val sub = listOfNotNull(
                            details?.year?.takeIf { it.isNotBlank() },
                            details?.rating?.takeIf { it.isNotBlank() }?.let { "★ $it" },
                            details?.genres?.takeIf { it.isNotBlank() }
                        ).joinToString("  ·  ")
                        if (sub.isNotBlank()) Text(sub, color = Brand.cyan, fontSize = 14.sp)
                    }
                    Button(onClick = onClose) { Text("✕") }
                }
                Spacer(Modifier.height(8.dp))
                details?.director?.takeIf { it.isNotBlank() }?.let { Text("Director: $it", color = Brand.muted, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1) }
                details?.cast?.takeIf { it.isNotBlank() }?.let { Text("Cast: $it", color = Brand.muted, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 2) }
                Spacer(Modifier.height(10.dp))
                // The loading text shows only while nothing has arrived. Once details exist, a
                // blank plot shows the no-plot message even if loading is still true.
                val plotText = when {
                    loading && details == null -> tr("Pobieram opis…", "Loading plot…")
                    details?.plot.isNullOrBlank() -> tr("Brak opisu w IPTV i TMDB.", "No plot from IPTV or TMDB.")
                    else -> details?.plot.orEmpty()
                }
                Text(
                    plotText,
                    color = Brand.text,
                    fontSize = 16.sp,
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
                )
                Spacer(Modifier.height(8.dp))
                Text(details?.source.orEmpty() + "  ·  INFO / BACK closes", color = Brand.muted, fontSize = 12.sp)
            }
        }
    }
}
