/*
 * Derives a stable string key and a kind label ("Episode", "Movie" or "Live") for a stream's watch
 * progress, merges local and remote progress lists so each key keeps its newest entry, and picks
 * recent movie or series entries from such lists.
 */
package com.welvelia.tv

import kotlinx.serialization.json.Json

/**
 * Unknown JSON fields are skipped when decoding, and fields holding default values are still
 * written when encoding.
 */
val ProgressJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

fun vodProgressKey(channel: LiveStreamDto): String =
    if (channel.isEpisode) {
        // Episodes with a known series share one key per series, season and episode:
        // parentSeriesId 7, season 2, episode 5 gives "episode:7:2:5".
        if (channel.parentSeriesId > 0) "episode:${channel.parentSeriesId}:${channel.season}:${channel.episodeNum}" else "episode:${channel.streamId}"
    } else if (channel.isVod) "movie:${channel.streamId}" else "live:${channel.streamId}"

fun vodProgressKind(channel: LiveStreamDto): String = when {
    channel.isEpisode -> "Episode"
    channel.isVod -> "Movie"
    else -> "Live"
}

fun mergeVodProgress(local: List<VodProgressDto>, remote: List<VodProgressDto>): List<VodProgressDto> {
    val byKey = LinkedHashMap<String, VodProgressDto>()
    for (item in local + remote) {
        if (item.key.isBlank()) continue
        val existing = byKey[item.key]
        // Older entries are dropped; on equal timestamps the later one wins
        if (existing != null && item.updatedAt < existing.updatedAt) continue
        byKey[item.key] = item
    }
    // Newest first, so the take(limit) in recentVodProgress keeps the most recent entries.
    return byKey.values.sortedByDescending { it.updatedAt }
}

fun recentVodProgress(items: List<VodProgressDto>, series: Boolean, limit: Int = 20): List<VodProgressDto> {
    // In series mode, entries of kind "Series" count as well as "Episode".
    val kinds = if (series) setOf("Episode", "Series") else setOf("Movie")
    return items
        .filter { it.kind in kinds && it.streamId > 0 }
        .distinctBy { it.key }
        .take(limit)
}
