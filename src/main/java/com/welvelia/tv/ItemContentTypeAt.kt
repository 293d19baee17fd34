/*
 * Turns an item content-type function into an index-only lookup into items.
 */
package com.welvelia.tv

/** `items(contentType = …)` content-type lookup by index. */
private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
