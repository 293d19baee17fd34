/*
 * Posts a get action for one profile's saved playback progress to the portal's pairing endpoint
 * and decodes the JSON reply.
 */
package com.welvelia.tv

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun IptvApi.fetchVodProgress(config: IptvConfig): VodProgressResponse {
    // Without an app token no request is sent and an empty response is returned, as on a
    // non-success status.
    if (config.appToken.isBlank()) return VodProgressResponse()
    val body = """{"token":"${jsonEscape(config.appToken)}","profileId":${config.profileId},"action":"get"}"""
    val req = Request.Builder()
        .url(config.portalBaseUrl() + "/api/pairing/vod/progress")
        .post(body.toRequestBody("application/json".toMediaType()))
        .build()
    return client.newCall(req).execute().use { resp ->
        if (!resp.isSuccessful) return VodProgressResponse()
        JsonFormat.decodeFromString(VodProgressResponse.serializer(), resp.body!!.string())
    }
}
