/*
 * Asks the license server whether this device may run. It posts the pairing token and device
 * details as a hand-built JSON body and decodes the reply into a LicenseStatus.
 */
package com.welvelia.tv

import android.os.Build
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun IptvApi.checkLicense(config: IptvConfig, deviceUuid: String): LicenseStatus {
    // A blank token returns an inactive status with a message right away, without sending any
    // request.
    if (config.appToken.isBlank()) {
        return LicenseStatus(
            false,
            "This TV is paired with an old configuration. Open portal.example and activate this device or change account only if you want to use another profile.",
        )
    }
    val deviceName = jsonEscape("${Build.MANUFACTURER} ${Build.MODEL}".trim())
    val platform = jsonEscape("Android TV")
    val osVersion = jsonEscape("Android ${Build.VERSION.RELEASE} / SDK ${Build.VERSION.SDK_INT}")
    val macAddress = jsonEscape(deviceMacAddress())
    val payload = """{"token":"${jsonEscape(config.appToken)}","deviceUuid":"$deviceUuid","deviceName":"$deviceName","platform":"$platform","osVersion":"$osVersion","appVersion":"$appVersion","macAddress":"$macAddress"}"""
    // When the configured license URL is blank, the fixed portal endpoint is used instead.
    val request = Request.Builder()
        .url(config.licenseUrl.ifBlank { "https://portal.example/api/device/check" })
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()

    // execute() blocks the calling thread. A non-2xx reply becomes an inactive status that carries
    // the HTTP code, while network or parse errors still throw.
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            return LicenseStatus(false, "License server returned HTTP ${response.code}.")
        }
        return JsonFormat.decodeFromString(LicenseStatus.serializer(), response.body!!.string())
    }
}
