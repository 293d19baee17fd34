/*
 * Downloads a JSON array of streams from the given URL and decodes it straight from the body
 * stream into LiveStreamDto objects.
 */
package com.welvelia.tv

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.decodeFromStream
import okhttp3.Request

internal suspend fun IptvApi.fetchVodStreams(url: String): List<LiveStreamDto> {
    val req = Request.Builder().url(url).get().build()
    // A non-success status or missing body throws rather than returning an empty list.
    return client.newCall(req).execute().use { resp ->
        if (!resp.isSuccessful) error("HTTP ${resp.code}")
        (resp.body?.byteStream() ?: error("Empty response")).use { stream ->
            JsonFormat.decodeFromStream(
                ListSerializer(LiveStreamDto.serializer()),
                stream
            )
        }
    }
}
