/*
 * Decodes one stream record from JSON, keeping loosely typed id fields as raw JSON elements and
 * converting them only when read. Derived properties supply a fallback display name, a name
 * trimmed of any prefix up to the first "|", and an episode or VOD classification, which
 * toVodEntry builds on.
 */
package com.welvelia.tv

import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class LiveStreamDto(
    private val name: String? = null,
    @SerialName("stream_id") private val streamIdElement: JsonElement? = null,
    @SerialName("stream_icon") val streamIcon: String? = null,
    @SerialName("category_id") private val categoryIdElement: JsonElement? = null,
    @SerialName("epg_channel_id") val epgChannelId: String? = null,
    @SerialName("container_extension") val containerExtension: String? = null,
    @SerialName("stream_type") private val streamTypeRaw: String? = null,
    @SerialName("parent_series_id") val parentSeriesIdElement: JsonElement? = null,
    val season: Int = 0,
    @SerialName("episode_num") val episodeNum: Int = 0
) {
    /**
     * Ids may arrive as JSON numbers or strings; content reads either, and an absent or
     * non-numeric value yields 0.
     */
    val streamId: Int get() = streamIdElement?.jsonPrimitive?.content?.toIntOrNull() ?: 0
    val categoryId: String? get() = categoryIdElement?.jsonPrimitive?.content
    val parentSeriesId: Int get() = parentSeriesIdElement?.jsonPrimitive?.content?.toIntOrNull() ?: 0

    /**
     * A null or blank name with streamId 42 gives "Kanał 42".
     */
    val displayName: String get() = name?.ifBlank { null } ?: "Kanał $streamId"

    val cleanName: String get() {
        val raw = displayName
        // "PL | TVP 1" becomes "TVP 1"; without "|" the whole name is kept, as it is when the text
        // after "|" is blank.
        val parts = raw.substringAfter("|").trim()
        return parts.ifBlank { raw }
    }

    /**
     * Matching ignores case, and a null stream type gives false.
     */
    val isEpisode: Boolean get() = streamTypeRaw.equals("episode", true)

    // Episodes are never treated as VOD, even when their container looks like a movie file.
    val isVod: Boolean get() = !isEpisode && (streamTypeRaw.equals("movie", true) ||
            streamTypeRaw.equals("vod", true) ||
            containerExtension?.lowercase(Locale.US) in setOf("mp4", "mkv", "avi", "m4v", "mov"))

    /**
     * The isSeries flag is passed through unchanged and defaults to false.
     */
    fun toVodEntry(isSeries: Boolean = false): VodEntry = VodEntry(
        streamId,
        displayName,
        categoryId,
        isSeries,
        containerExtension
    )
}
