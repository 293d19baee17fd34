package com.welvelia.tv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Shadows.shadowOf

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
    fun roots(view: View): List<RootForTest> =
        (if (view is RootForTest) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } } ?: emptyList())
    fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
    return roots(window.decorView).flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
}

/** Clicks (or long-clicks) the clickable node whose subtree shows [text]. */
fun Activity.click(text: String, long: Boolean = false) {
    fun shows(node: SemanticsNode): Boolean =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } || node.children.any(::shows)
    val action = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
    val node = semanticsNodes().last { it.config.getOrNull(action) != null && shows(it) }
    node.config[action].action!!.invoke()
}

/** Lets the main looper, coroutines on other threads and recomposition run until [condition] holds. */
fun Activity.waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        if (runCatching(condition).getOrDefault(false)) return true
        Thread.sleep(40)
    }
    return false
}

fun Activity.waitForText(text: String, timeoutMs: Long = 15_000): Boolean =
    waitFor(timeoutMs) { screenTexts().any { it.contains(text) } }
