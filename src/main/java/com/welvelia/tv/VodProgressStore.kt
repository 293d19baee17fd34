/*
 * Keeps each profile's progress list and clearedAt marker in private shared preferences, stored as
 * JSON under per-profile keys. upsert reads the stored list, puts the new entry in place of any
 * entry with the same key, and writes the result back through saveLocal.
 */
package com.welvelia.tv

import android.content.Context
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class VodProgressStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("vod_progress", Context.MODE_PRIVATE)

    fun loadLocal(profileId: Int): List<VodProgressDto> {
        val raw = prefs.getString("p_$profileId", "") ?: return emptyList()
        if (raw.isBlank()) return emptyList()
        // Stored JSON that fails to decode gives an empty list instead of an exception.
        return runCatching { ProgressJson.decodeFromString<List<VodProgressDto>>(raw) }.getOrDefault(emptyList())
    }

    fun saveLocal(profileId: Int, items: List<VodProgressDto>) {
        // Only the 200 entries with the newest updatedAt are stored.
        val trimmed = items.sortedByDescending { it.updatedAt }.take(200)
        prefs.edit().putString("p_$profileId", ProgressJson.encodeToString(trimmed)).apply()
    }

    fun clearedAt(profileId: Int): String = prefs.getString("cleared_$profileId", "") ?: ""

    fun saveClearedAt(profileId: Int, value: String) {
        // A blank value leaves the previously stored marker unchanged.
        if (value.isNotBlank()) {
            prefs.edit().putString("cleared_$profileId", value).apply()
        }
    }

    fun upsert(profileId: Int, entry: VodProgressDto): List<VodProgressDto> {
        // The returned list has the new entry first, while saveLocal stores it sorted by
        // updatedAt.
        val merged = (listOf(entry) + loadLocal(profileId).filter { it.key != entry.key }).take(200)
        saveLocal(profileId, merged)
        return merged
    }
}
