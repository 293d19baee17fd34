/*
 * Installs an update APK through Android's PackageInstaller session API. installSession first
 * calls ensureUnknownSources, and any message it returns ends the attempt before a session exists.
 * Otherwise the file is streamed into a full-install session, which is committed with a broadcast
 * PendingIntent aimed at InstallStatusReceiver, so the final outcome arrives there later. Every
 * path returns an InstallLaunchResult with user-facing text from tr, passing true as the second
 * argument on the non-success paths.
 */
package com.welvelia.tv

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.provider.Settings
import java.io.File
import kotlin.io.use

object ApkInstaller {
    fun ensureUnknownSources(context: Context): String? {
        val pm = context.packageManager
        // Null means installs are already allowed; callers treat any non-null string as a reason
        // to stop.
        if (pm.canRequestPackageInstalls()) return null
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // runCatching keeps a failed settings launch from throwing; the prompt text is returned
        // either way.
        runCatching { context.startActivity(intent) }
        return tr(
            "Zezwól na instalację nieznanych aplikacji dla CR@ZY IPTV, wróć i naciśnij OK na aktualizacji.",
            "Enable Install unknown apps for CR@ZY IPTV, go Back, then press OK on the update again.",
        )
    }

    fun installSession(context: Context, file: File): InstallLaunchResult {
        ensureUnknownSources(context)?.let { return InstallLaunchResult(it, true) }
        // A missing path, a directory or a zero-length file is rejected here, before any session
        // is created.
        if (!file.isFile || file.length() <= 0L) {
            return InstallLaunchResult(
                tr("Pobrany plik APK jest pusty. Spróbuj ponownie.", "Downloaded update file is empty. Try again."),
                true,
            )
        }
        // Declared outside try so the catch block can abandon a session that was opened but not
        // committed.
        var session: PackageInstaller.Session? = null
        return try {
            val installer = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL,
            ).apply {
                setAppPackageName(context.packageName)
            }
            val sessionId = installer.createSession(params)
            val openedSession = installer.openSession(sessionId)
            session = openedSession
            // Copies in 256 KiB chunks into the declared length, and fsync flushes the data before
            // commit.
            file.inputStream().use { input ->
                openedSession.openWrite("update", 0, file.length()).use { output ->
                    val buffer = ByteArray(256 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read <= 0) break
                        output.write(buffer, 0, read)
                    }
                    openedSession.fsync(output)
                }
            }
            // Using sessionId as the request code gives each session its own PendingIntent.
            val statusIntent = PendingIntent.getBroadcast(
                context,
                sessionId,
                Intent(context, InstallStatusReceiver::class.java).setAction("com.welvelia.tv.INSTALL_STATUS"),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
            )
            // commit returns before installation finishes; the user's confirmation and final
            // status come through the broadcast.
            openedSession.commit(statusIntent.intentSender)
            openedSession.close()
            InstallLaunchResult(
                tr(
                    "Potwierdź instalację na telewizorze. Po „Tak” poczekaj — Android optymalizuje aplikację, to może chwilę zająć.",
                    "Confirm installation on the TV. After Yes, wait — Android is optimizing the app, that can take a minute.",
                ),
            )
        } catch (error: Throwable) {
            // runCatching stops a failing abandon from replacing the original error.
            runCatching { session?.abandon() }
            InstallLaunchResult(
                error.message
                    ?: tr("Nie udało się uruchomić instalatora.", "Could not start installer."),
                true,
            )
        }
    }
}
