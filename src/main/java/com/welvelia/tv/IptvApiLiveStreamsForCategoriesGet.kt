/*
 * Downloads one live-stream list by GET and decodes the JSON array straight from the response
 * stream.
 */
package com.welvelia.tv

import kotlinx.serialization.json.decodeFromStream
import okhttp3.Request

internal suspend fun getLiveStreams(api: IptvApi, url: String): List<LiveStreamDto> {
    val request = Request.Builder().url(url).get().build()
    return api.client.newCall(request).execute().use { res ->
        if (!res.isSuccessful) error("HTTP ${res.code}")
        val body = res.body ?: error("Empty response")
        body.byteStream().use { JsonFormat.decodeFromStream<List<LiveStreamDto>>(it) }
    }
}
