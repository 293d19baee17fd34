/*
 * Runs the real MainActivity against the StandIn servers for a set time, printing the screen's
 * texts whenever they change, then saves a PNG of the window to target/screen.png. System
 * properties steer it: run.seconds sets the duration (20 by default), and run.complete=true
 * completes pairing once a six-character code shows.
 */
package com.welvelia.tv

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The README's start: the real MainActivity against the stand-ins; not part of the test run. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class StartRunner {
    @Test
    fun run() {
        val seconds = System.getProperty("run.seconds", "20").toLong()
        // Uses commit, which writes synchronously, so the portal URL is in place before the
        // activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("portal_url", StandIn.base).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var shown = emptyList<String>()
        var completed = false
        activity.waitFor(seconds * 1000) {
            val texts = activity.screenTexts()
            if (texts != shown) println("screen: " + texts.joinToString(" | ")).also { shown = texts }
            // A text of six letters or digits is taken as the pairing code.
            val code = texts.firstOrNull { it.length == 6 && it.all(Char::isLetterOrDigit) }
            // The completed flag makes the completion request go out at most once.
            if (!completed && code != null && System.getProperty("run.complete") == "true") {
                StandIn.post("/api/pairing/sessions/$code/complete", "{}")
                completed = true
            }
            // Returning false keeps the loop polling for the whole run instead of stopping early.
            false
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to target/screen.png")
    }
}
