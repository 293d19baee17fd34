/*
 * Turns a key function that takes an index and a stream into one that takes only the list index.
 */
package com.welvelia.tv

import kotlin.jvm.internal.Lambda

private class VodIndexedKey(
    private val key: (Int, LiveStreamDto) -> Any,
    private val items: List<LiveStreamDto>,
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(idx: Int): Any = key(idx, items[idx])
}
