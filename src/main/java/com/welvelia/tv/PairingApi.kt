/*
 * HTTP client for device pairing. createSession posts this device's details and decodes the
 * session the server returns, and pollConfig fetches a session's config by code, returning it only
 * once the server reports it ready. Both run blocking OkHttp calls on Dispatchers.IO and share one
 * client with 8-second connect and read timeouts.
 */
package com.welvelia.tv

import android.os.Build
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class PairingApi {
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()

    suspend fun createSession(
        baseUrl: String,
        deviceUuid: String,
        macAddress: String = deviceMacAddress(),
    ): PairingCreated = withContext(Dispatchers.IO) {
        val deviceName = jsonEscape("${Build.MANUFACTURER} ${Build.MODEL}".trim())
        val safeUuid = deviceUuid
        // A MAC equal to "unavailable", compared ignoring case, becomes null and is then sent as
        // an empty value instead of that placeholder.
        val macValue = macAddress.takeUnless { it.equals("unavailable", ignoreCase = true) }
        val macEscaped = jsonEscape(macValue.orEmpty())
        val platform = jsonEscape("Android TV")
        val osVersion = jsonEscape("Android ${Build.VERSION.RELEASE} / SDK ${Build.VERSION.SDK_INT}")
        val version = appVersion
        // The JSON is assembled by hand. deviceName, platform, osVersion and macAddress go through
        // jsonEscape, while deviceUuid and appVersion are inserted as they are.
        val json = """{"deviceUuid":"$safeUuid","deviceName":"$deviceName","appVersion":"$version","platform":"$platform","osVersion":"$osVersion","macAddress":"$macEscaped"}"""
        // trimEnd lets "base/" and "base" both give "base/api/pairing/sessions".
        val request = Request.Builder()
            .url(baseUrl.trimEnd('/') + "/api/pairing/sessions")
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()
        // A non-2xx status throws IllegalStateException with a message such as "HTTP 404". A body
        // that cannot be decoded as PairingCreated throws from decoding.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            JsonFormat.decodeFromString<PairingCreated>(response.body!!.string())
        }
    }

    suspend fun pollConfig(baseUrl: String, code: String): IptvConfig? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(baseUrl.trimEnd('/') + "/api/pairing/sessions/$code/config")
            .get()
            .build()
        // Unlike createSession, a non-2xx status returns null here instead of throwing.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@withContext null
            val body = response.body?.string()
            // A missing or unparsable body gives a null status rather than an exception.
            val status = runCatching {
                JsonFormat.decodeFromString<PairingStatus>(body.orEmpty())
            }.getOrNull()
            // Any status other than "ready" yields null, so a pending session looks the same to
            // the caller as a failed request.
            status?.takeIf { it.status == "ready" }?.config
        }
    }
}
