/*
 * Persists the app's settings in one private SharedPreferences file, and keeps the channel list
 * cache as a JSON file in internal storage with one file per server and username. Config, device
 * id, favorites and last-viewed positions are prefs entries. Favorites are stored twice, as an id
 * set and as a comma-joined order string, and saveFavoriteOrder rewrites both together. clear
 * wipes the prefs but restores the device id, favorites and last position.
 */
package com.welvelia.tv

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

class ConfigStore(private val context: Context) {
    /**
     * Every method shares this one prefs file; config, device id and favorites are written with
     * commit() so they are on disk before the method returns, while last-viewed values use the
     * asynchronous apply().
     */
    private val prefs = context.getSharedPreferences("crazy_iptv_tv", Context.MODE_PRIVATE)

    fun load(): IptvConfig? {
        val encoded = prefs.getString("config", null) ?: return null
        // JSON that is corrupt or no longer fits IptvConfig gives null, the same result as having
        // no saved config.
        return runCatching { JsonFormat.decodeFromString<IptvConfig>(encoded) }.getOrNull()
    }

    fun save(config: IptvConfig) {
        prefs
            .edit()
            .putString("config", JsonFormat.encodeToString(IptvConfig.serializer(), config))
            .commit()
    }

    fun deviceUuid(): String {
        // When a stable id exists it wins and overwrites any stored random UUID; the stored value
        // is only read when the stable id is blank.
        val stable = stableDeviceUuid()
        if (stable.isNotBlank()) {
            prefs.edit().putString("device_uuid", stable).commit()
            return stable
        }

        val existing = prefs.getString("device_uuid", null)
        if (!existing.isNullOrBlank()) return existing

        val created = UUID.randomUUID().toString()
        prefs.edit().putString("device_uuid", created).commit()
        return created
    }

    private fun stableDeviceUuid(): String {
        // A missing or blank ANDROID_ID, or one equal to the excluded constant, returns "" so that
        // deviceUuid falls back.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeUnless { it.isBlank() || it == "9774d56d682e549c" }
            ?: return ""
        val seed = "crazy-iptv-tv:$androidId"
        // nameUUIDFromBytes builds an MD5-based UUID, so the same ANDROID_ID always gives the same
        // string.
        return UUID.nameUUIDFromBytes(seed.toByteArray(StandardCharsets.UTF_8)).toString()
    }

    fun favoriteIds(): Set<Int> {
        // Entries that do not parse as Int are dropped.
        return prefs.getStringSet("favorite_ids", emptySet())
            .orEmpty()
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    fun saveFavoriteIds(ids: Set<Int>) {
        prefs
            .edit()
            .putStringSet("favorite_ids", ids.map { it.toString() }.toSet())
            .commit()
    }

    fun favoriteOrder(): List<Int> {
        val stored = prefs.getString("favorite_order", "").orEmpty()
        // For example, "5,,3,5" splits to ["5","","3","5"]; the blank entry is dropped and the
        // duplicate removed, giving [5,3].
        val ordered = stored
            .split(',')
            .mapNotNull { it.toIntOrNull() }
            .distinct()
        if (ordered.isNotEmpty()) return ordered
        // With no usable order stored, favorites come back in ascending id order, so {9,2} gives
        // [2,9].
        return favoriteIds().toList().sorted()
    }

    fun saveFavoriteOrder(ids: List<Int>) {
        // Keeps the first occurrence of each id; because the id set is rebuilt from this list, any
        // id left out of it stops being a favorite.
        val unique = ids.distinct()
        prefs
            .edit()
            .putString("favorite_order", unique.joinToString(","))
            .putStringSet("favorite_ids", unique.map { it.toString() }.toSet())
            .commit()
    }

    fun toggleFavorite(channel: LiveStreamDto): Set<Int> {
        val ids = favoriteIds().toMutableSet()
        val order = favoriteOrder().toMutableList()
        // add returns false when the id is already present, so this branch removes a favorite:
        // with {1,4}, toggling 4 leaves {1} and drops 4 from the order.
        if (!ids.add(channel.streamId)) {
            ids.remove(channel.streamId)
            order.remove(channel.streamId)
        } else if (!order.contains(channel.streamId)) {
            order.add(channel.streamId)
        }
        saveFavoriteIds(ids)
        // saveFavoriteOrder rewrites favorite_ids from the filtered order, so that write is the
        // one that is kept.
        saveFavoriteOrder(order.filter { it in ids })
        return ids
    }

    fun saveLastCategoryId(categoryId: String) {
        prefs.edit().putString("last_category_id", categoryId).apply()
    }

    fun lastCategoryId(): String? = prefs.getString("last_category_id", null)

    fun saveLastFavoriteListId(listId: Int) {
        prefs.edit().putInt("last_favorite_list_id", listId).apply()
    }

    /**
     * 0 means nothing has been saved.
     */
    fun lastFavoriteListId(): Int = prefs.getInt("last_favorite_list_id", 0)

    fun saveLastStreamId(streamId: Int) {
        prefs.edit().putInt("last_stream_id", streamId).apply()
    }

    fun saveLastMediaTab(tab: String) {
        prefs.edit().putString("last_media_tab", tab).apply()
    }

    fun lastMediaTab(): String = prefs.getString("last_media_tab", "tv") ?: "tv"

    fun saveLastVodFocusId(streamId: Int) {
        // Ids of zero or below are ignored, so the previous focus is kept.
        if (streamId > 0) prefs.edit().putInt("last_vod_focus_id", streamId).apply()
    }

    fun lastVodFocusId(): Int = prefs.getInt("last_vod_focus_id", 0)

    fun lastStreamId(): Int = prefs.getInt("last_stream_id", 0)

    fun loadChannelCache(config: IptvConfig): ChannelCache? {
        val file = channelCacheFile(config)
        // The file is preferred; a read or parse failure gives null and falls through to the prefs
        // copy.
        val fromFile = if (file.isFile) {
            runCatching {
                file.inputStream().buffered().use { stream ->
                    JsonFormat.decodeFromStream(ChannelCache.serializer(), stream)
                }
            }.getOrNull()
        } else {
            null
        }
        val cache = fromFile ?: run {
            // return null leaves loadChannelCache entirely when no prefs copy exists.
            val encoded = prefs.getString(channelCacheKey(config), null) ?: return null
            runCatching { JsonFormat.decodeFromString<ChannelCache>(encoded) }.getOrNull() ?: return null
        }
        return cache.takeIf {
            // Caches older than 24 hours give null, so one saved 25 hours ago is discarded; a
            // savedAt in the future gives a negative age and passes.
            System.currentTimeMillis() - it.savedAt <= TimeUnit.HOURS.toMillis(24)
        }
    }

    fun saveChannelCache(
        config: IptvConfig,
        categories: List<CategoryDto>,
        streams: List<LiveStreamDto>,
    ) {
        val file = channelCacheFile(config)
        runCatching {
            // Only the first 12,000 streams are kept, so 15,000 become 12,000; categories are not
            // capped.
            val cappedStreams = if (streams.size > 12_000) streams.take(12_000) else streams
            val cache = ChannelCache(
                savedAt = System.currentTimeMillis(),
                categories = categories,
                streams = cappedStreams,
            )
            // The JSON is fully written to a sibling .tmp first, so a failed encode leaves the
            // existing cache file as it was.
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.outputStream().buffered().use { stream ->
                JsonFormat.encodeToStream(ChannelCache.serializer(), cache, stream)
            }
            if (file.exists()) file.delete()
            tmp.renameTo(file)
            // The prefs copy under the same key is removed once the file is in place.
            prefs.edit().remove(channelCacheKey(config)).apply()
        }.onFailure { error ->
            if (error is OutOfMemoryError) {
                file.runCatching { delete() }
                AppLogger.log("channels", "Channel cache skipped (out of memory)", error)
            } else {
                AppLogger.log("channels", "Channel cache save failed", error)
            }
        }
    }

    private fun channelCacheFile(config: IptvConfig): File {
        return File(context.filesDir, "${channelCacheKey(config)}.json")
    }

    private fun channelCacheKey(config: IptvConfig): String {
        // The server and username pair picks the file; String.hashCode is deterministic, so the
        // same pair always maps to the same name.
        val identity = "${config.serverUrl}|${config.username}"
        return "channel_cache_${Integer.toHexString(identity.hashCode())}"
    }

    fun clear() {
        // These values are read before clear() and written back into the same editor.
        val uuid = prefs.getString("device_uuid", null)
        val favoriteIds = prefs.getStringSet("favorite_ids", emptySet())
        val favoriteOrder = prefs.getString("favorite_order", "")
        val lastCategoryId = prefs.getString("last_category_id", null)
        val lastStreamId = prefs.getInt("last_stream_id", 0)
        val editor = prefs.edit().clear()
        if (!uuid.isNullOrBlank()) editor.putString("device_uuid", uuid)
        if (!favoriteIds.isNullOrEmpty()) editor.putStringSet("favorite_ids", favoriteIds)
        if (!favoriteOrder.isNullOrBlank()) editor.putString("favorite_order", favoriteOrder)
        if (!lastCategoryId.isNullOrBlank()) editor.putString("last_category_id", lastCategoryId)
        if (lastStreamId > 0) editor.putInt("last_stream_id", lastStreamId)
        editor.apply()
    }
}
