/*
 * Builds every request URL for one IPTV account from its stored settings: API calls, live, movie
 * and series playback, the EPG source and the license portal base. Credentials go into query
 * strings through form encoding and into path segments through Uri.encode, so a single config
 * instance yields all the URLs a session needs.
 */
package com.welvelia.tv

import android.net.Uri
import kotlinx.serialization.Serializable
import java.net.URLEncoder

@Serializable
data class IptvConfig(
    val profileName: String = "",
    val serverUrl: String,
    val username: String,
    val password: String,
    val epgUrl: String = "",
    val streamFormat: String = "",
    val startupFilter: String = "",
    val appToken: String = "",
    val licenseUrl: String = "https://license.example/api/device/check",
    val profileId: Int = 0,
) {
    /**
     * The action value is inserted as given, without encoding.
     */
    fun apiUrl(action: String): String =
        "${serverUrl.trimEnd(*charArrayOf())}/player_api.php?username=${enc(username)}&password=${enc(password)}&action=$action"

    fun streamUrl(streamId: Int, formatOverride: String = streamFormat): String {
        val ext = if (formatOverride.equals("", true)) "" else ""
        return "${serverUrl.trimEnd(*charArrayOf())}/live/${encPath(username)}/${encPath(password)}/$streamId.$ext"
    }

    fun vodUrl(streamId: Int, extension: String?): String {
        val ext = extension?.trim()?.trimStart(*charArrayOf())?.takeIf { it.isNotBlank() } ?: ""
        return "${serverUrl.trimEnd(*charArrayOf())}/movie/${encPath(username)}/${encPath(password)}/$streamId.$ext"
    }

    fun seriesUrl(streamId: Int, extension: String?): String {
        val ext = extension?.trim()?.trimStart(*charArrayOf())?.takeIf { it.isNotBlank() } ?: ""
        return "${serverUrl.trimEnd(*charArrayOf())}/series/${encPath(username)}/${encPath(password)}/$streamId.$ext"
    }

    /**
     * The episode check comes before the VOD check, so an item flagged as both gets the series
     * path, and only live items use formatOverride.
     */
    fun playbackUrl(channel: LiveStreamDto, formatOverride: String = streamFormat): String = when {
        channel.isEpisode -> seriesUrl(channel.streamId, channel.containerExtension)
        channel.isVod -> vodUrl(channel.streamId, channel.containerExtension)
        else -> streamUrl(channel.streamId, formatOverride)
    }

    /**
     * A whitespace-only epgUrl counts as blank, so it falls back to a URL built from the server
     * and the encoded credentials.
     */
    fun epgSourceUrl(): String =
        if (epgUrl.isNotBlank()) {
            epgUrl
        } else {
            serverUrl.trimEnd(*charArrayOf()) + "" + enc(username) + "&password=" + enc(password)
        }

    fun portalBaseUrl(): String {
        val base = licenseUrl.ifBlank { "https://license.example/api/device/check" }
            .substringBefore("/api/")
            .trimEnd(*charArrayOf())
        return base.ifBlank { "" }
    }

    /**
     * Form encoding for query values, which turns spaces into "+".
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")
    /**
     * Path encoding with no extra allowed characters, so a "/" or "?" in a credential cannot split
     * the path.
     */
    private fun encPath(value: String): String = Uri.encode(value, "")
}
