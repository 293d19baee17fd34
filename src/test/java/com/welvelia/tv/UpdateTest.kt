/*
 * Tests update installation, APK download caching and error reporting against the StandIn servers.
 * The first test lets the home screen offer an update, taps Update and waits for an installer
 * session. It then hands InstallStatusReceiver a success status and checks that MainActivity is
 * started again. The second downloads a response of unknown length on a background thread, then
 * requests a missing file and must get back the cached APK. The third loads channels with a wrong
 * password and polls the portal log.
 */
package com.welvelia.tv

import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.activity.ComponentActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class UpdateTest {
    @Test
    fun theOfferedUpdateDownloadsInstallsAndRelaunchesTheApp() {
        val activity = homeScreen()
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        activity.expect("New version 0.5.0: Faster guide")
        activity.click("Update")
        // Download and installer session setup get up to 30 s.
        activity.expect("Confirm installation on the TV", 30_000)
        assertTrue(activity.packageManager.packageInstaller.allSessions.isNotEmpty())
        // Stands in for the installer's broadcast by calling the receiver directly with
        // STATUS_SUCCESS.
        InstallStatusReceiver().onReceive(
            activity, Intent("com.welvelia.tv.INSTALL_STATUS").putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS),
        )
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
    }
}

@RunWith(RobolectricTestRunner::class)
class UpdateDownloadTest {
    @Test
    fun anUnknownLengthReportsNegativeMegabytesAndAWholeApkIsReusedAtOnce() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val api = IptvApi()
        val progress = mutableListOf<Int>()
        var file: File? = null
        // The download runs under runBlocking on its own thread while waitFor pumps the main
        // looper. The relative path is resolved against the portal base, and chunked=1 asks for a
        // response with no length.
        Thread { file = runBlocking { api.downloadApk("0.5.1", activity, "files/app.apk?chunked=1", StandIn.base) { progress += it } } }.start()
        assertTrue(activity.waitFor { file != null })
        // With no length, no percentage can be computed: progress starts negative, ends at 100 and
        // never reports 1 to 99.
        assertTrue(progress.toString(), progress.first() < 0 && progress.last() == 100 && progress.none { it in 1..99 })
        assertEquals(file, UpdateStore(activity).findCachedApk("0.5.1"))

        var cached: File? = null
        // The second request points at a missing file, yet must return the same file, because a
        // whole APK for 0.5.1 is already cached.
        Thread { cached = runBlocking { api.downloadApk("0.5.1", activity, StandIn.base + "/files/missing.apk", StandIn.base) {} } }.start()
        assertTrue(activity.waitFor { cached != null })
        assertEquals(file, cached)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class ErrorReportTest {
    @Test
    fun aFailingChannelLoadReachesThePortalLog() {
        // A wrong password makes the channel load fail, so the screen is ready once the error text
        // shows instead of a channel.
        homeScreen(StandIn.config(password = "wrong"), ready = "Could not load channels")
        // A fresh activity only serves to pump the looper while polling the log for an entry whose
        // area is channels.
        assertTrue(Robolectric.buildActivity(ComponentActivity::class.java).setup().get().waitFor {
            StandIn.get("/api/app/log").contains("\"area\": \"channels\"")
        })
    }
}
