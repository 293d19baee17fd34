package com.welvelia.tv

import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** "HH:mm" in the device's zone; "--:--" for an unknown time. */
fun formatEpgTime(millis: Long): String =
    if (millis <= 0L) "--:--" else SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))

/** The short EPG API sends titles and descriptions base64-encoded; other text is kept as it is. */
fun String.decodeEpgText(): String {
    val raw = trim()
    if (raw.isEmpty()) return ""
    return runCatching { String(Base64.decode(raw, Base64.DEFAULT), Charsets.UTF_8) }
        .getOrNull()
        ?.takeIf { decoded -> decoded.isNotBlank() && decoded.none { it == '\uFFFD' || (it < ' ' && it != '\n' && it != '\r' && it != '\t') } }
        ?: raw
}

/** Unix seconds as text to milliseconds; 0 when unknown. */
fun String.toEpgMillis(): Long = trim().toLongOrNull()?.times(1000L) ?: 0L

/** XMLTV time "20240101120000 +0100" to milliseconds; 0 when missing or unreadable. */
fun parseXmlTvTime(value: String?): Long {
    val text = value?.trim().orEmpty()
    if (text.length < 14) return 0L
    val digits = text.substring(0, 14)
    val zone = text.substring(14).trim()
    return runCatching {
        val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        format.timeZone = TimeZone.getTimeZone(if (zone.matches(Regex("[+-]\\d{4}"))) "GMT$zone" else "UTC")
        format.parse(digits)?.time ?: 0L
    }.getOrDefault(0L)
}

/** Lower case without country prefix, quality tags and punctuation: "PL | TVP 1 HD" gives "tvp 1". */
fun String.normalizeEpgName(): String =
    lowercase(Locale.ROOT)
        .substringAfter("|")
        .replace(Regex("\\b(uhd|fhd|hd|sd|4k|hevc|raw)\\b"), " ")
        .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
        .trim()
        .replace(Regex("\\s+"), " ")

/** How well a guide name fits a channel name, both normalized: 0 is no match. */
fun scoreEpgName(channel: String, guide: String): Int {
    if (channel.isBlank() || guide.isBlank()) return 0
    if (channel == guide) return 1000
    if (channel.replace(" ", "") == guide.replace(" ", "")) return 900
    val channelWords = channel.split(' ').toSet()
    val guideWords = guide.split(' ').toSet()
    // Every word of the shorter name must appear in the other one, so "tvp 1" never matches "tvp 2".
    val shorter = if (channelWords.size <= guideWords.size) channelWords else guideWords
    val longer = if (shorter === channelWords) guideWords else channelWords
    if (!longer.containsAll(shorter)) return 0
    return 100 * shorter.size - (longer.size - shorter.size)
}

/** The guide source without credentials, for logs. */
fun IptvConfig.shortEpgSource(): String = epgSourceUrl().substringBefore("?").substringAfter("://")
