/*
 * Fetches the profile's favorite ids from the portal by posting the token, profile id and server
 * login as JSON.
 */
package com.welvelia.tv

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun IptvApi.favoriteIds(config: IptvConfig): List<Int> {
    // Without a token, no request is made and the result is empty.
    if (config.appToken.isBlank()) return emptyList()
    val payload = """{"token":"${jsonEscape(config.appToken)}","profileId":${config.profileId},"serverUrl":"${jsonEscape(config.serverUrl)}","username":"${jsonEscape(config.username)}"}"""
    val request = Request.Builder()
        .url("${config.portalBaseUrl()}/api/favorites/list")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    // A non-2xx reply yields an empty list, but network and parse errors still propagate.
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) return emptyList()
        return JsonFormat.decodeFromString(FavoritesResponse.serializer(), response.body!!.string()).favorites
    }
}
