/*
 * Downloads an update APK into the app's private updates folder. A copy cached by UpdateStore is
 * returned at once; otherwise each candidate URL is tried in order until one succeeds.
 */
package com.welvelia.tv

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun IptvApi.downloadApk(
    version: String,
    context: Context,
    url: String,
    portalBaseUrl: String,
    onProgress: (Int) -> Unit,
): File {
    // Any character other than letters, digits, dot, underscore or hyphen becomes an underscore,
    // so "1.2 beta" gives "1.2_beta", and a blank version gives "latest".
    val safeVersion = version.ifBlank { "latest" }.replace(Regex("[^0-9A-Za-z._-]"), "_")
    val dir = File(context.filesDir, "updates").apply { mkdirs() }
    val file = File(dir, "CRAZY-IPTV-AndroidTV-$safeVersion.apk")
    val store = UpdateStore(context)
    val cachedApk = store.findCachedApk(version)
    if (cachedApk != null) {
        withContext(Dispatchers.Main) { onProgress(100) }
        return cachedApk
    }
    if (file.isFile) {
        file.delete()
    }
    val candidates = apkDownloadCandidates(url, portalBaseUrl)
    var lastError: Throwable? = null
    // The first candidate that downloads is returned, and each failure is logged with its attempt
    // number.
    candidates.forEachIndexed { index, candidate ->
        try {
            return downloadApkFromUrl(candidate, file, onProgress)
        } catch (error: Throwable) {
            lastError = error
            AppLogger.log("update", "APK download attempt ${index + 1}/${candidates.size} failed for $candidate", error)
        }
    }
    // Rethrows the last failure, or IllegalStateException when there were no candidates.
    throw lastError ?: IllegalStateException("Update download failed.")
}
