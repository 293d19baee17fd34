package com.welvelia.tv

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The stand-in servers of stubs/servers, started once for all tests on a free port of 127.0.0.1. */
object StandIn {
    val base: String by lazy {
        val process = ProcessBuilder("python3", File("stubs/servers/standin.py").absolutePath).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine().removePrefix("PORT ").trim()
    }

    fun post(path: String, json: String): String = call("POST", path, json)
    fun get(path: String): String = call("GET", path, null)

    private fun call(method: String, path: String, json: String?): String {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (json != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(json.toByteArray()) }
        }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    fun config(user: String = "demo", password: String = "secret", profileId: Int = 1) = IptvConfig(
        profileName = "Main", serverUrl = base, username = user, password = password, epgUrl = "$base/xmltv.php",
        appToken = "tok-demo", licenseUrl = "$base/api/device/check", profileId = profileId,
    )
}

/** Every text on screen, read from the Compose semantics tree. */
fun Activity.screenTexts(): List<String> = semanticsNodes().flatMap { node ->
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
}

fun Activity.semanticsNodes(): List<SemanticsNode> {
    fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
    return composeRoots().flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
}

private fun Activity.composeRoots(): List<RootForTest> {
    fun roots(view: View): List<RootForTest> =
        (if (view is RootForTest) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } } ?: emptyList())
    return roots(window.decorView)
}

/** Clicks (or long-clicks) the clickable node whose subtree shows [text]. */
fun Activity.click(text: String, long: Boolean = false) =
    act(text, if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick)

/** Focuses the row that shows [text], as the remote's D-pad would. */
fun Activity.focus(text: String) = act(text, SemanticsActions.RequestFocus)

private fun Activity.act(text: String, action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>) {
    fun shows(node: SemanticsNode): Boolean =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } || node.children.any(::shows)
    fun target() = semanticsNodes().lastOrNull { it.config.getOrNull(action) != null && shows(it) }
    check(waitFor { target() != null }) { "no \"$text\" in " + screenTexts() }
    target()!!.config[action].action!!.invoke()
    waitFor(200) { false }
}

/** Scrolls the list that shows [text] to its item [index]. */
fun Activity.scrollTo(text: String, index: Int) {
    fun shows(node: SemanticsNode): Boolean =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } || node.children.any(::shows)
    semanticsNodes().last { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null && shows(it) }
        .config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
    waitFor(200) { false }
}

/** Waits for [text] on screen, and fails with what the screen shows instead. */
fun Activity.expect(text: String, timeoutMs: Long = 15_000) =
    check(waitForText(text, timeoutMs)) { "no \"$text\" in " + screenTexts() }

/** Lets the main looper, coroutines on other threads and recomposition run until [condition] holds. */
@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
fun Activity.waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    // A frame every 16 ms, as on a device, so the focus ring's endless animation steps in time.
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Robolectric draws no frames, and Compose lays out while drawing: lay out here instead.
        composeRoots().forEach { it.measureAndLayoutForTest() }
        if (runCatching(condition).getOrDefault(false)) return true
        Thread.sleep(40)
    }
    return false
}

fun Activity.waitForText(text: String, timeoutMs: Long = 15_000): Boolean =
    waitFor(timeoutMs) { screenTexts().any { it.contains(text) } }

/** The home screen behind the licence check, as the app composes it, for [config]. */
fun homeScreen(config: IptvConfig = StandIn.config(), ready: String = "PL | TVP Info", api: IptvApi = IptvApi()): ComponentActivity {
    val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    AppServices.init(activity)
    AppLogger.configure(config, ConfigStore(activity).deviceUuid())
    activity.setContent { HomeScreen(ConfigStore(activity), api, config) }
    check(activity.waitForText(ready)) { activity.screenTexts().toString() }
    return activity
}

fun Activity.key(keyCode: Int) {
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
}
