/*
 * Decides once per process whether the device should be treated as low-powered, based on its name,
 * total RAM and CPU core count, and caches the answer.
 */
package com.welvelia.tv

import android.app.ActivityManager
import android.content.Context
import android.os.Build

object DevicePerformance {
    /**
     * Volatile makes the cached answer visible across threads; two threads that race both compute
     * the same value and store it.
     */
    @Volatile
    private var constrained: Boolean? = null

    fun isConstrained(context: Context): Boolean {
        constrained?.let { return it }
        val appContext = context.applicationContext
        val computed = detect(appContext)
        constrained = computed
        return computed
    }

    private fun detect(context: Context): Boolean {
        val fingerprint = "${Build.MANUFACTURER} ${Build.MODEL} ${Build.DEVICE} ${Build.PRODUCT}"
        val knownConstrained = listOf(
            "chromecast",
            "sabrina",
            "boreal",
            "newman",
            "aquaman",
            "kirkwood",
        ).any { fingerprint.contains(it, ignoreCase = true) }
        val totalMemoryGb = runCatching {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            am.getMemoryInfo(info)
            info.totalMem / 1024.0 / 1024.0 / 1024.0
        }.getOrDefault(4.0)
        val cores = Runtime.getRuntime().availableProcessors()
        // Any single test is enough: a device with 4 cores counts as constrained even with 8 GB of
        // RAM.
        return knownConstrained || totalMemoryGb <= 2.4 || cores <= 4
    }
}
