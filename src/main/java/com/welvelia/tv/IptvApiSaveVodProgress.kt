/*
 * Posts watch-progress entries to the portal and returns the server's progress list. It falls back
 * to the entries given when there is no token, nothing to send, a failed status or an empty reply.
 */
package com.welvelia.tv

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun saveVodProgress(
    config: IptvConfig,
    entries: List<VodProgressDto>,
    api: IptvApi,
): List<VodProgressDto> {
    if (config.appToken.isBlank() || entries.isEmpty()) return entries
    val progressJson = JsonFormat.encodeToString(entries)
    val body =
        """{"token":"${jsonEscape(config.appToken)}","profileId":${config.profileId},"progress":$progressJson}"""
    val request = Request.Builder()
        .url("${config.portalBaseUrl()}/api/pairing/vod/progress")
        .post(body.toRequestBody("application/json".toMediaType()))
        .build()
    api.client.newCall(request).execute().use { res ->
        if (!res.isSuccessful) return entries
        return JsonFormat.decodeFromString<VodProgressResponse>(res.body!!.string()).progress.ifEmpty { entries }
    }
}
