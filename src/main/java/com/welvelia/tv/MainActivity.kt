/*
 * Hosts the Compose TV interface: it builds a config store and two API clients and passes them to
 * CrazyTvApp under a dark theme made from Brand colors. At startup it initializes AppServices,
 * installs a crash-logging handler that chains to the previous one, and then sets the content.
 * Remote-control key-downs go first to RemoteKeyBus, and only keys it declines reach normal
 * dispatch. APK installs go through ApkInstaller, and an OK result from the install launcher
 * relaunches the app.
 */
package com.welvelia.tv

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme
import java.io.File

class MainActivity : ComponentActivity() {
    /**
     * Activity-result launchers must be registered before the activity is started, which is why
     * this is a field initializer. Any result code other than RESULT_OK is ignored.
     */
    private val installLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            relaunchApp(this)
        }
    }

    fun startApkInstall(file: File): InstallLaunchResult = ApkInstaller.installSession(this, file)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before the store and clients below are constructed.
        AppServices.init(applicationContext)
        super.onCreate(savedInstanceState)
        val store = ConfigStore(this)
        val api = IptvApi()
        val pairingApi = PairingApi()

        // Log any uncaught crash, then hand it on to the previous handler.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The old handler is captured before it is replaced, so a crash is logged and still
        // reaches it. If there was no earlier handler, logging is the only thing that happens.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            AppLogger.log("crash", "Uncaught crash on ${thread.name}", throwable)
            previous?.uncaughtException(thread, throwable)
        }
        setContent {
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = Brand.accent,
                    onPrimary = Brand.text,
                    secondary = Brand.cyan,
                    onSecondary = Brand.bg,
                    background = Brand.bg,
                    onBackground = Brand.text,
                    surface = Brand.surface,
                    onSurface = Brand.text,
                    inverseSurface = Brand.text,
                    inverseOnSurface = Brand.bg,
                    border = Brand.border,
                ),
            ) {
                CrazyTvApp(store, api, pairingApi)
            }
        }
    }

    // Remote keys are handled on key-down before normal dispatch; onKeyDown remains as a fallback.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN events are offered to the bus, so key-ups always fall through to super.
        // A down event the bus consumes returns true here and never reaches onKeyDown.
        if (event.action == KeyEvent.ACTION_DOWN &&
            RemoteKeyBus.handle(event.keyCode, event.repeatCount)
        ) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        // A null event counts as repeatCount 0, the same as a first press.
        if (RemoteKeyBus.handle(keyCode, event?.repeatCount ?: 0)) return true
        return super.onKeyDown(keyCode, event)
    }
}
