package com.welvelia.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import java.net.NetworkInterface
import java.util.Locale
import kotlinx.serialization.json.Json

/** The JSON settings that every portal and panel reply is read with. */
val JsonFormat = Json {
    ignoreUnknownKeys = true
    isLenient = true
    explicitNulls = false
}

val appVersion: String = BuildConfig.VERSION_NAME

/** Escapes a value for a JSON string literal built by hand. */
fun jsonEscape(value: String): String = buildString {
    for (c in value) {
        when {
            c == '"' -> append("\\\"")
            c == '\\' -> append("\\\\")
            c == '\n' -> append("\\n")
            c == '\r' -> append("\\r")
            c == '\t' -> append("\\t")
            c < ' ' -> append(String.format(Locale.ROOT, "\\u%04x", c.code))
            else -> append(c)
        }
    }
}

/** Polish text on a Polish device, English everywhere else. */
fun tr(pl: String, en: String): String = if (Locale.getDefault().language == "pl") pl else en

fun <T> MutableState<T>.setValue(value: T) {
    this.value = value
}

/** The first hardware address of a network interface, or "unavailable". */
fun deviceMacAddress(): String = runCatching {
    NetworkInterface.getNetworkInterfaces().toList()
        .sortedBy { if (it.name == "eth0" || it.name == "wlan0") 0 else 1 }
        .firstNotNullOfOrNull { nic -> nic.hardwareAddress?.takeIf { it.size == 6 && it.any { b -> b.toInt() != 0 } } }
        ?.joinToString(":") { String.format(Locale.ROOT, "%02X", it) }
}.getOrNull() ?: "unavailable"

/** Settings a run may point at this machine: the portal before pairing, and TMDB. */
object AppSettings {
    private fun prefs(context: Context) = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    fun portalUrl(context: Context): String = prefs(context).getString("portal_url", null) ?: "https://portal.example"
    fun tmdbUrl(context: Context): String = prefs(context).getString("tmdb_url", null) ?: "https://api.themoviedb.org/3"
    fun tmdbImageUrl(context: Context): String = prefs(context).getString("tmdb_image_url", null) ?: "https://image.tmdb.org/t/p/w342"
    fun tmdbApiKey(context: Context): String = prefs(context).getString("tmdb_api_key", null).orEmpty()
}

/** The country prefix of a channel name such as "PL | TVP 1", or "" without one. */
fun countryPrefix(name: String): String =
    name.substringBefore("|", "").trim().uppercase(Locale.ROOT).takeIf { it.length in 2..4 }.orEmpty()

fun countryLabel(filter: String): String =
    if (filter == "all") tr("Kraj: wszystkie", "Country: all") else tr("Kraj: ", "Country: ") + filter

/** The next filter after [current]: "all", then each prefix the names carry, then "all" again. */
fun nextCountryFilter(current: String, names: List<String>): String {
    val cycle = listOf("all") + names.map(::countryPrefix).filter { it.isNotBlank() }.distinct().sorted()
    return cycle[(cycle.indexOf(current) + 1) % cycle.size]
}

fun matchesCountry(filter: String, name: String): Boolean = filter == "all" || countryPrefix(name) == filter

/** The MainActivityLambda classes hold their captures with erased types; these cross that line. */
@Suppress("UNCHECKED_CAST")
internal fun <T> MutableState<T>.erased(): MutableState<Any?> = this as MutableState<Any?>

@Suppress("UNCHECKED_CAST")
internal fun <T> MutableState<Any?>.typed(): MutableState<T> = this as MutableState<T>
