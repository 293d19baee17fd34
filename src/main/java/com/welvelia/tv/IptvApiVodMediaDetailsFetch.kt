/*
 * Fetches details for one movie or series from the provider's info endpoint. It then looks the
 * title up through TmdbLookup and merges both results with mergeVodDetails.
 */
package com.welvelia.tv

import kotlinx.serialization.json.jsonObject
import okhttp3.Request

internal suspend fun IptvApi.fetchVodMediaDetails(
    isSeries: Boolean,
    config: IptvConfig,
    id: Int,
    fallbackTitle: String
): VodMediaDetails? {
    val infoUrl = if (isSeries) {
        config.apiUrl("get_series_info") + "&series_id=" + id
    } else {
        config.apiUrl("get_vod_info") + "&vod_id=" + id
    }
    // Any network, HTTP or JSON failure yields null here, so the TMDB lookup and merge still run.
    val xtream = kotlin.runCatching {
        client.newCall(Request.Builder().url(infoUrl).get().build()).execute().use { resp ->
            if (!resp.isSuccessful) return@use null
            val root = JsonFormat.parseToJsonElement(resp.body?.string().orEmpty()).jsonObject
            xtreamInfoFromJson(root, fallbackTitle)
        }
    }.getOrNull()

    // A non-blank fallbackTitle takes precedence over the title parsed from the provider.
    val titleForTmdb = (fallbackTitle.ifBlank { xtream?.title.orEmpty() })
    val tmdb = TmdbLookup.fetch(titleForTmdb, isSeries)
    return mergeVodDetails(xtream, tmdb, fallbackTitle)
}
