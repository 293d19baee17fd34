/*
 * Holds one saved playback position for a movie or episode, judges from position and duration
 * whether it is finished or should offer resuming, and converts it into the two shapes other code
 * plays or lists. Both conversions treat kind the same way and fall back to key when title is
 * blank.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class VodProgressDto(
    val key: String = "",
    val kind: String = "",
    val streamId: Int = 0,
    val seriesId: Int = 0,
    val season: Int = 0,
    val episodeNum: Int = 0,
    val title: String = "",
    val iconUrl: String? = null,
    val containerExtension: String? = null,
    val categoryId: String? = null,
    val positionSeconds: Double = 0.0,
    val durationSeconds: Double = 0.0,
    val updatedAt: String = "",
) {
    /**
     * Clamped at zero, so a position past the end, e.g. 130 of 120 s, gives 0 rather than -10.
     */
    fun remainingSeconds(): Double = (durationSeconds - positionSeconds).coerceAtLeast(0.0)

    /** Considerado terminado quando dura mais de 30 s e faltam no máximo 2 min. */
    fun isFinished(): Boolean = durationSeconds > 30.0 && remainingSeconds() <= 120.0

    /**
     * Pergunta se retoma: ≥15 s vistos e ainda não terminado.
     */
    fun shouldAskResume(): Boolean =
        positionSeconds >= 15.0 && !isFinished()

    fun toPlayable(): LiveStreamDto {
        // Case-insensitive match: "series" or "EPISODE" give "episode"; anything else, including
        // an empty kind, gives "movie".
        val type = if (kind.equals("Episode", true) || kind.equals("Series", true)) "episode" else "movie"
        // seriesId is sent only when positive; the default 0 becomes null.
        return LiveStreamDto(
            name = title.ifBlank { key },
            streamIdElement = JsonPrimitive(streamId),
            streamIcon = iconUrl,
            categoryIdElement = categoryId?.let { JsonPrimitive(it) },
            containerExtension = containerExtension,
            streamTypeRaw = type,
            parentSeriesIdElement = seriesId.takeIf { it > 0 }?.let { JsonPrimitive(it) },
            season = season,
            episodeNum = episodeNum,
        )
    }

    fun toVodEntry(): VodEntry {
        // Same kind rule as toPlayable.
        val isSeries = kind.equals("Episode", true) || kind.equals("Series", true)
        return VodEntry(
            streamId = streamId,
            name = title.ifBlank { key },
            categoryId = categoryId,
            isSeries = isSeries,
            containerExtension = containerExtension,
            seriesId = seriesId,
            season = season,
            episodeNum = episodeNum,
            isSeries,
        )
    }
}
