package com.welvelia.tv

import kotlin.jvm.internal.Lambda

/**
 * Null is reported for every index, but an out-of-range index still throws first.
 */
private class VodIndexedNull(private val items: List<LiveStreamDto>) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        // The item is looked up, but no content type is reported
        items[idx]
        return null
    }
}
