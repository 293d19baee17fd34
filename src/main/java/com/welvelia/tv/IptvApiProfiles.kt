/*
 * Asks the portal for this device's profile list. It returns an empty list when no app token is
 * set or the server answers with a failure status.
 */
package com.welvelia.tv

import kotlinx.serialization.decodeFromString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun profiles(config: IptvConfig, api: IptvApi, deviceUuid: String): List<AppProfileDto> {
    if (config.appToken.isBlank()) return emptyList()
    val request = Request.Builder()
        .url("${config.portalBaseUrl()}/api/pairing/profiles/list")
        .post(
            api.devicePortalBody(config, deviceUuid)
                .toRequestBody("application/json".toMediaType()),
        )
        .build()
    // execute blocks the calling thread, and use closes the response on the early returns too.
    api.client.newCall(request).execute().use { res ->
        if (!res.isSuccessful) return emptyList()
        return JsonFormat.decodeFromString<AppProfilesResponse>(res.body!!.string()).profiles
    }
}
