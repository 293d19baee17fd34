/*
 * Turns an (index, item) key function into an index-only lookup into items.
 */
package com.welvelia.tv

/** `itemsIndexed(key = …)` index-aware key lookup. */
private class IndexedItemKeyAt(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
