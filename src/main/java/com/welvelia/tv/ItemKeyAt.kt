package com.welvelia.tv

/** `items(key = …)` key lookup by index. */
private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * Keys must be unique across items, as lazy lists require.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
