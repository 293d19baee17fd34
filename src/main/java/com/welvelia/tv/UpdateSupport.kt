package com.welvelia.tv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.util.zip.ZipFile

/** What starting an install gave: the message to show, and whether it failed. */
data class InstallLaunchResult(val message: String, val isError: Boolean = false)

/** Install without an activity at hand: the same package-installer session. */
fun installApk(context: Context, file: File): InstallLaunchResult = ApkInstaller.installSession(context, file)

/** Starts the app anew in a fresh task, as after an update. */
fun relaunchApp(context: Context) {
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        ?: Intent(context, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
}

/** Downloaded update files, kept in files/updates under their version. */
class UpdateStore(private val context: Context) {
    /** The APK of [version] when a whole one is there: a readable archive with its manifest. */
    fun findCachedApk(version: String): File? {
        val safeVersion = version.ifBlank { "latest" }.replace(Regex("[^0-9A-Za-z._-]"), "_")
        val file = File(File(context.filesDir, "updates"), "CRAZY-IPTV-AndroidTV-$safeVersion.apk")
        if (!file.isFile || file.length() <= 0L) return null
        val whole = runCatching { ZipFile(file).use { it.getEntry("AndroidManifest.xml") != null } }.getOrDefault(false)
        return file.takeIf { whole }
    }
}

/**
 * Where to fetch an update from, in order: the link itself (a relative one resolved against the
 * portal), then the same path on the portal when the link points elsewhere.
 */
fun apkDownloadCandidates(url: String, portalBaseUrl: String): List<String> {
    val portal = portalBaseUrl.trimEnd('/')
    val absolute = url.startsWith("http://") || url.startsWith("https://")
    if (!absolute) return listOf(portal + "/" + url.trimStart('/'))
    val path = url.substringAfter("://").substringAfter('/', "")
    return listOf(url, "$portal/$path").distinct()
}

/** Takes the package installer's status for an update session. */
class InstallStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            PackageInstaller.STATUS_SUCCESS -> relaunchApp(context)
            else -> {
                val text = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                    ?: tr("Instalacja nie powiodła się.", "Installation failed.")
                AppLogger.log("update", "Install failed: $text")
                message.value = text
            }
        }
    }

    companion object {
        /** The last install failure, shown on the home screen. */
        val message = mutableStateOf("")
    }
}

/** True when [candidate] ("0.4.45") is a later version than [current] ("0.4.44"). */
fun isNewerVersion(candidate: String, current: String): Boolean {
    val a = candidate.split('.', '-').map { it.toIntOrNull() ?: 0 }
    val b = current.split('.', '-').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (diff != 0) return diff > 0
    }
    return false
}
