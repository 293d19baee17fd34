/*
 * Fetches live streams one category at a time on the IO dispatcher, concatenating the lists in
 * categoryIds order.
 */
package com.welvelia.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun liveStreamsForCategories(
    categoryIds: List<String>,
    api: IptvApi,
    config: IptvConfig,
): List<LiveStreamDto> {
    if (categoryIds.isEmpty()) return emptyList()
    val result = mutableListOf<LiveStreamDto>()
    for (categoryId in categoryIds) {
        val url = "${config.apiUrl("get_live_streams")}&category_id=$categoryId"
        result += withContext(Dispatchers.IO) { getLiveStreams(api, url) }
    }
    // A stream listed under several categories keeps only its first occurrence, so repeated stream
    // IDs collapse to one entry.
    return result.distinctBy { it.streamId }
}
