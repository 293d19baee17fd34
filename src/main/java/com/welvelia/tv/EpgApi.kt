/*
 * Supplies program-guide entries for live channels from two sources: a per-channel short EPG
 * fetched through iptvApi and held in memory for ten minutes, and, as a fallback, a full XMLTV
 * file that is downloaded, parsed into an EpgSnapshot, and kept in memory for six hours and on
 * disk as JSON for twelve. programsForChannel tries the short EPG first and only then builds or
 * loads the snapshot through getSnapshot, cachedEpgFile and readEpgSnapshot. snapshotLock
 * serializes snapshot loading and cache-file work, and progress is exposed as Compose State.
 * warmUp only consults the disk snapshot and never downloads, while refresh wipes every cache
 * before calling warmUp.
 */
package com.welvelia.tv

import android.content.Context
import android.util.Xml
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import kotlinx.serialization.Serializable

class EpgApi(
    private val context: Context,
    private val iptvApi: IptvApi
) {
    /**
     * This client is used only for the XMLTV download in cachedEpgFile, so the long read timeout
     * is sized for that single large streamed body.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()
    /**
     * Held for the whole of getSnapshot, including any download and parse, so concurrent channel
     * lookups that need the snapshot wait for one full load.
     */
    private val snapshotLock = Any()

    /**
     * Volatile because warmUp assigns it outside snapshotLock.
     */
    @Volatile
    private var cachedSnapshot: EpgSnapshot? = null

    private val statusState = mutableStateOf(EpgStatus())
    val status: State<EpgStatus> = statusState

    /**
     * Status is posted on the main dispatcher, and progress is clamped, so 120 becomes 100 and -5
     * becomes 0.
     */
    private suspend fun postStatus(state: EpgLoadState, progress: Int, message: String) =
        withContext(Dispatchers.Main) {
            statusState.value = EpgStatus(state, progress.coerceIn(0, 100), message)
        }

    /**
     * Never downgrades a Ready status, and caps progress at 99 so that only an explicit Ready
     * shows 100; refresh sets Loading directly so that progress becomes visible again.
     */
    private fun setLoading(progress: Int, message: String) {
        val current = statusState.value
        if (current.state != EpgLoadState.Ready) {
            statusState.value = EpgStatus(EpgLoadState.Loading, progress.coerceIn(0, 99), message)
        }
    }

    /**
     * Keyed by streamId; entries are only dropped by refresh, and the TTL just decides whether an
     * entry is still used.
     */
    private val shortEpgCache = ConcurrentHashMap<Int, CachedShortEpg>()
    private val shortEpgTtlMs = TimeUnit.MINUTES.toMillis(10)

    fun hasCached(streamId: Int): Boolean {
        val cached = shortEpgCache[streamId] ?: return false
        // A program list loaded at minute 0 counts as cached at minute 9 and as stale at minute
        // 10.
        return System.currentTimeMillis() - cached.loadedAt < shortEpgTtlMs
    }

    /**
     * Has no TTL check, so stale programs are still returned; an id that was never loaded gives an
     * empty list.
     */
    fun cachedPrograms(streamId: Int): List<EpgProgram> =
        shortEpgCache[streamId]?.programs ?: emptyList()

    suspend fun prefetchShortEpg(
        config: IptvConfig,
        channels: List<LiveStreamDto>,
        maxCount: Int = 24
    ) {
        var prefetched = 0
        for (channel in channels) {
            if (prefetched >= maxCount) break
            // Skipped channels do not count toward maxCount, so it limits fetch attempts, not
            // channels scanned.
            if (channel.streamId <= 0 || hasCached(channel.streamId)) continue
            try {
                // A channel with no short EPG falls through to the XMLTV snapshot, so the first
                // such channel can trigger the full download and parse.
                programsForChannel(config, channel)
            } catch (_: Throwable) {
                // Ignore per-channel failures.
            }
            // Failed attempts still count toward maxCount; the 40 ms pause spaces out consecutive
            // requests.
            prefetched++
            delay(40)
        }
        // Ready is posted even when every attempt failed, as long as some attempt was made or
        // earlier entries exist.
        if (prefetched > 0 || shortEpgCache.isNotEmpty()) {
            postStatus(EpgLoadState.Ready, 100, "EPG ready ($prefetched new)")
        }
    }

    suspend fun warmUp(config: IptvConfig): Unit = withContext(Dispatchers.IO) {
        postStatus(EpgLoadState.Loading, 5, "EPG preparing")
        val url = config.epgSourceUrl()
        val now = System.currentTimeMillis()
        // Locked because saveDiskSnapshot may be replacing the same file.
        val diskSnapshot = synchronized(snapshotLock) {
            loadDiskSnapshot(url, now)
        }
        if (diskSnapshot != null) {
            cachedSnapshot = diskSnapshot
            postStatus(EpgLoadState.Ready, 100, "EPG ready (cache)")
            return@withContext
        }
        // Without a disk snapshot the status stays Loading at 20 until a later snapshot load or
        // prefetch posts Ready.
        postStatus(EpgLoadState.Loading, 20, "EPG short API")
    }

    suspend fun prefetchEpgFile(config: IptvConfig): Unit = withContext(Dispatchers.IO) {
        // Only the download step runs here, so a later getSnapshot finds a file younger than
        // twelve hours; failures are logged rather than thrown.
        synchronized(snapshotLock) {
            runCatching { cachedEpgFile(config.epgSourceUrl()) }
                .onFailure { AppLogger.log("epg", "EPG prefetch failed for ${config.shortEpgSource()}", it) }
        }
    }

    suspend fun refresh(config: IptvConfig): Unit = withContext(Dispatchers.IO) {
        val url = config.epgSourceUrl()
        // Clearing memory, disk snapshot and downloaded file under the lock makes the next lookup
        // fetch everything again.
        synchronized(snapshotLock) {
            cachedSnapshot = null
            shortEpgCache.clear()
            diskSnapshotFile(url).delete()
            cachedEpgFile(url).delete()
            statusState.value = EpgStatus(EpgLoadState.Loading, 1, "EPG refreshing")
        }
        // warmUp then finds no disk snapshot, so the status ends at Loading 20 rather than Ready.
        warmUp(config)
    }

    suspend fun programsForChannel(
        config: IptvConfig,
        channel: LiveStreamDto
    ): List<EpgProgram> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val cached = shortEpgCache[channel.streamId]
        if (cached != null && now - cached.loadedAt < shortEpgTtlMs) {
            return@withContext cached.programs
        }

        // Only non-empty results are cached, so a channel whose short EPG is empty or failing
        // retries the API on every call before using the snapshot.
        runCatching { iptvApi.shortEpgPrograms(config, channel.streamId) }
            .getOrNull()
            ?.takeIf { it.isNotEmpty() }
            ?.let { programs ->
                shortEpgCache[channel.streamId] = CachedShortEpg(programs, now)
                return@withContext programs
            }

        val url = config.epgSourceUrl()
        // Snapshot results are not stored in shortEpgCache; each call repeats the snapshot lookup
        // and name matching.
        val index = getSnapshot(url)
        // Candidates are the provider's epgChannelId first, then the best name match; "BBC1.uk"
        // and "bbc1.uk" collapse into one entry.
        val channelIds = buildList {
            channel.epgChannelId?.takeIf { it.isNotBlank() }?.let { add(it.trim()) }
            val match = runCatching { findBestChannelId(index, channel.cleanName) }.getOrNull()
            if (!match.isNullOrBlank()) add(match)
        }.distinctBy { it.lowercase(Locale.getDefault()) }

        if (channelIds.isEmpty()) return@withContext emptyList()

        // The first candidate with a non-empty list wins, and ids are lowercased to match the keys
        // built in readEpgSnapshot.
        channelIds.firstNotNullOfOrNull { id ->
            index.programsById[id.lowercase(Locale.getDefault())]?.takeIf { it.isNotEmpty() }
        } ?: emptyList()
    }

    /**
     * Checks three tiers in order: the in-memory snapshot for the same URL under six hours old,
     * the disk snapshot, then a fresh download and parse.
     */
    private fun getSnapshot(url: String): EpgSnapshot {
        val now = System.currentTimeMillis()
        synchronized(snapshotLock) {
            val current = cachedSnapshot
            if (current != null &&
                current.sourceUrl == url &&
                now - current.loadedAt < TimeUnit.HOURS.toMillis(6)
            ) {
                statusState.value = EpgStatus(EpgLoadState.Ready, 100, "EPG ready")
                return current
            }
            loadDiskSnapshot(url, now)?.let {
                cachedSnapshot = it
                statusState.value = EpgStatus(EpgLoadState.Ready, 100, "EPG ready")
                return it
            }

            setLoading(5, "EPG loading")
            val snapshot = readEpgSnapshot(url, loadedAt = now)
            cachedSnapshot = snapshot
            saveDiskSnapshot(url, snapshot)
            statusState.value = EpgStatus(EpgLoadState.Ready, 100, "EPG ready")
            return snapshot
        }
    }

    private fun diskSnapshotFile(url: String): File {
        val dir = File(context.cacheDir, "epg").apply { mkdirs() }
        // A hash of -123 gives the name part m123; because different URLs can share a hash,
        // loadDiskSnapshot also compares sourceUrl.
        val hash = url.hashCode().toString().replace("-", "m")
        return File(dir, "epg_snapshot_$hash.json")
    }

    private fun loadDiskSnapshot(url: String, now: Long): EpgSnapshot? {
        val file = diskSnapshotFile(url)
        if (!file.isFile || file.length() <= 0L) return null
        // The cheap file-age check runs before decoding; loadedAt inside the JSON is checked again
        // after decoding.
        if (now - file.lastModified() > TimeUnit.HOURS.toMillis(12)) return null
        setLoading(25, "EPG cache")
        // Any read or decode error yields null, so a corrupt file leads to a reparse of the XML.
        return runCatching {
            val snapshot = JsonFormat.decodeFromString<EpgSnapshot>(file.readText())
            if (snapshot.sourceUrl != url ||
                now - snapshot.loadedAt >= TimeUnit.HOURS.toMillis(12)
            ) {
                null
            } else {
                snapshot
            }
        }.getOrNull()
    }

    /**
     * Writing to a temp file and then renaming keeps readers from seeing half-written JSON; a
     * failed rename falls back to copying, and all errors are swallowed.
     */
    private fun saveDiskSnapshot(url: String, snapshot: EpgSnapshot) {
        runCatching {
            val file = diskSnapshotFile(url)
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeText(JsonFormat.encodeToString(EpgSnapshot.serializer(), snapshot))
            if (file.exists()) file.delete()
            if (!tmp.renameTo(file)) {
                tmp.copyTo(file, overwrite = true)
                tmp.delete()
            }
        }
    }

    private fun <T> withEpgInput(url: String, block: (InputStream) -> T): T {
        val file = cachedEpgFile(url)
        return file.inputStream().use { raw ->
            val input: InputStream = if (file.name.endsWith(".gz", ignoreCase = true) ||
                url.endsWith(".gz", ignoreCase = true)
            ) {
                GZIPInputStream(raw)
            } else {
                raw
            }
            input.use(block)
        }
    }

    private fun cachedEpgFile(url: String): File {
        val dir = File(context.cacheDir, "epg").apply { mkdirs() }
        val extension = if (url.endsWith(".gz", ignoreCase = true)) ".xml.gz" else ".xml"
        val hash = url.hashCode().toString().replace("-", "m")
        val file = File(dir, "epg_$hash$extension")
        val now = System.currentTimeMillis()
        // A non-empty file under twelve hours old is reused without any network call.
        if (file.isFile && file.length() > 0L && now - file.lastModified() < TimeUnit.HOURS.toMillis(12)) {
            setLoading(35, "EPG processing")
            return file
        }

        setLoading(10, "EPG downloading")
        val tmp = File(dir, "${file.name}.tmp")
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("EPG HTTP ${response.code}")
            val body = response.body ?: error("EPG response is empty")
            // A body of unknown length gives a null total, and the download then posts no
            // progress.
            val total = body.contentLength().takeIf { it > 0L }
            body.byteStream().use { input ->
                tmp.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var downloaded = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read <= 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        if (total != null) {
                            // Maps the downloaded fraction onto 10 to 35; 50 of 100 bytes gives 10
                            // + 1250/100 = 22.
                            setLoading((10 + downloaded * 25L / total).toInt().coerceIn(10, 35), "EPG downloading")
                        }
                    }
                }
            }
        }
        if (file.exists()) file.delete()
        if (!tmp.renameTo(file)) {
            tmp.copyTo(file, overwrite = true)
            tmp.delete()
        }
        setLoading(35, "EPG processing")
        return file
    }

    // Picks the channel id whose normalized display name scores highest against the channel name.
    private fun findBestChannelId(index: EpgSnapshot, channelName: String): String? {
        val normalized = channelName.normalizeEpgName()
        if (normalized.isBlank()) return null
        // Starting at 0 means only a positive score can produce a match, and ties keep the
        // earliest name in map iteration order.
        var bestScore = 0
        var bestId: String? = null
        for ((name, id) in index.channelNames) {
            val score = scoreEpgName(normalized, name)
            if (score > bestScore) {
                bestId = id
                bestScore = score
            }
        }
        return bestId
    }

    private fun readEpgSnapshot(sourceUrl: String, loadedAt: Long): EpgSnapshot {
        // Maps a normalized display name to its channel id; a later channel with the same
        // normalized name replaces the earlier one.
        val channelNames = mutableMapOf<String, String>()
        val programsById = mutableMapOf<String, MutableList<EpgProgram>>()
        val now = System.currentTimeMillis()
        // The window is centred on the parse time, keeping programs from 24 hours back to 24 hours
        // ahead.
        val windowStart = now - TimeUnit.HOURS.toMillis(24)
        val windowEnd = now + TimeUnit.HOURS.toMillis(24)

        withEpgInput(sourceUrl) { input ->
            val parser = Xml.newPullParser().apply {
                setInput(input, null)
            }
            var programCount = 0

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue

                when (parser.name) {
                    "channel" -> {
                        // A channel without an id is skipped by continuing the outer loop, which
                        // then walks its children and ignores them.
                        val channelId = parser.getAttributeValue(null, "id") ?: continue
                        // Recording the depth means that only the matching closing channel tag
                        // ends the inner loop, not nested end tags.
                        val depth = parser.depth
                        while (parser.next() != XmlPullParser.END_DOCUMENT) {
                            if (parser.eventType == XmlPullParser.END_TAG &&
                                parser.depth == depth &&
                                parser.name == "channel"
                            ) {
                                break
                            }

                            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "display-name") {
                                val name = parser.nextText().normalizeEpgName()
                                if (name.isNotBlank()) channelNames[name] = channelId
                            }
                        }
                    }

                    "programme" -> {
                        programCount++
                        if (programCount % 500 == 0) {
                            // Updates every 500 programmes: 500 gives 35 + 2 = 37, and 22,000
                            // gives 135, which is clamped to 98.
                            setLoading((35 + programCount / 220).coerceIn(36, 98), "EPG processing")
                        }
                        // A missing channel attribute becomes empty, and the filter below then
                        // drops the programme.
                        val channelId = parser.getAttributeValue(null, "channel").orEmpty()
                        val start = parseXmlTvTime(parser.getAttributeValue(null, "start"))
                        val stop = parseXmlTvTime(parser.getAttributeValue(null, "stop"))
                        val depth = parser.depth
                        var title = ""
                        var description = ""

                        while (parser.next() != XmlPullParser.END_DOCUMENT) {
                            if (parser.eventType == XmlPullParser.END_TAG &&
                                parser.depth == depth &&
                                parser.name == "programme"
                            ) {
                                break
                            }

                            if (parser.eventType == XmlPullParser.START_TAG) {
                                when (parser.name) {
                                    "title" -> title = parser.nextText()
                                    "desc" -> description = parser.nextText()
                                }
                            }
                        }

                        // A time of 0 counts as unknown and passes; otherwise the programme must
                        // overlap the window, so one that ended 30 hours ago is dropped.
                        if (channelId.isNotBlank() &&
                            title.isNotBlank() &&
                            (stop == 0L || stop >= windowStart) &&
                            (start == 0L || start <= windowEnd)
                        ) {
                            // Keys are lowercased here, so lookups must lowercase in the same way.
                            programsById
                                .getOrPut(channelId.lowercase(Locale.getDefault())) { mutableListOf() }
                                .add(
                                    EpgProgram(
                                        start = start,
                                        stop = stop,
                                        title = title,
                                        description = description
                                    )
                                )
                        }
                    }
                }
            }
        }

        return EpgSnapshot(
            sourceUrl = sourceUrl,
            loadedAt = loadedAt,
            channelNames = channelNames,
            programsById = programsById.mapValues { (_, programs) ->
                programs.sortedBy { it.start }.take(120)
            }
        )
    }

    private data class CachedShortEpg(
        val programs: List<EpgProgram>,
        val loadedAt: Long
    )
}

/**
 * Stored on disk as JSON; programsById keys are lowercased channel ids and channelNames keys are
 * normalized display names.
 */
@Serializable
private data class EpgSnapshot(
    val sourceUrl: String,
    val loadedAt: Long,
    val channelNames: Map<String, String>,
    val programsById: Map<String, List<EpgProgram>>
)
