/*
 * Drives MainActivity through pairing against the StandIn servers. The test reads the pairing code
 * off the screen, sees the session pending, completes it, and expects a refused licence with the
 * config saved. Choosing another account must then clear that config. A second test calls
 * checkLicense, imported under another name, with a blank token and with a URL that answers 404.
 */
package com.welvelia.tv

import android.content.Context
import com.welvelia.tv.checkLicense as checkLicenseStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun pairingSavesTheConfigAndTheRefusedLicenceOffersAnotherAccount() {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("portal_url", StandIn.base).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.waitFor { activity.screenTexts().any { it.length == 6 && it.all(Char::isLetterOrDigit) } })
        val code = activity.screenTexts().first { it.length == 6 && it.all(Char::isLetterOrDigit) }
        // Before completion, the StandIn server reports the session as pending.
        assertEquals("{\"status\": \"pending\"}", StandIn.get("/api/pairing/sessions/$code/config"))

        StandIn.post("/api/pairing/sessions/$code/complete", "{}")
        // Waits up to 20 s instead of the default 15 s.
        activity.expect("no active licence", 20_000)
        assertNotNull(ConfigStore(activity).load())

        activity.click("Change account")
        activity.expect("Enter the code")
        assertEquals(null, ConfigStore(activity).load())
    }

    @Test
    fun licenceCheckWithoutATokenAsksNothingAndAServerErrorRefuses() = kotlinx.coroutines.runBlocking {
        val api = IptvApi()
        // A blank app token gives a not-ok result whose message asks to activate the device.
        val blank = api.checkLicenseStatus(StandIn.config().copy(appToken = ""), "uuid")
        assertEquals(false, blank.ok)
        assertTrue(blank.message.contains("activate this device"))
        // A path the StandIn server does not serve makes the message carry the HTTP status.
        val failed = api.checkLicenseStatus(StandIn.config().copy(licenseUrl = StandIn.base + "/nowhere"), "uuid")
        assertEquals("License server returned HTTP 404.", failed.message)
    }
}
