/*
 * Sends error reports as JSON to the portal's /api/app/log endpoint. configure must run first:
 * until a config with a non-blank appToken is stored, log drops every call. log throttles reports,
 * builds a size-capped text, and posts it on a new thread so the caller never waits on the
 * network.
 */
package com.welvelia.tv

import java.util.concurrent.TimeUnit
import kotlin.collections.take
import kotlin.collections.joinToString
import kotlin.text.isBlank
import kotlin.text.take
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal object AppLogger {
    @Volatile private var config: IptvConfig? = null
    @Volatile private var deviceUuid: String = ""
    @Volatile private var lastLogAt: Long = 0L
    /**
     * Four-second connect and read timeouts bound how long each reporting thread can block.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(4, TimeUnit.SECONDS)
        .readTimeout(4, TimeUnit.SECONDS)
        .build()

    fun configure(config: IptvConfig, deviceUuid: String) {
        AppLogger.config = config
        AppLogger.deviceUuid = deviceUuid
    }

    fun log(area: String, message: String, throwable: Throwable? = null) {
        val current = config ?: return
        if (current.appToken.isBlank()) return
        val now = System.currentTimeMillis()
        // Calls within 1500 ms of the last accepted report are dropped, not queued; a call 1000 ms
        // later is discarded.
        if (now - lastLogAt < 1500) return
        lastLogAt = now
        val text = buildString {
            append(message.take(800))
            if (throwable != null) {
                append("\n")
                append(throwable::class.java.simpleName)
                append(": ")
                append(throwable.message.orEmpty())
                append("\n")
                append(throwable.stackTrace.take(8).joinToString("\n"))
            }
        }.take(2500)
        Thread {
            runCatching {
                val json = """{"token":"${jsonEscape(current.appToken)}","deviceUuid":"${jsonEscape(deviceUuid)}","appVersion":"$appVersion","level":"error","area":"${jsonEscape(area)}","message":"${jsonEscape(text)}"}"""
                val request = Request.Builder()
                    .url("${current.portalBaseUrl()}/api/app/log")
                    .post(json.toRequestBody("application/json".toMediaType()))
                    .build()
                // Failures are swallowed by runCatching, and the response is closed without being
                // read.
                client.newCall(request).execute().close()
            }
        }.start()
    }
}
