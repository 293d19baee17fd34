/*
 * Maps an index to items[index], then applies contentType; out-of-range indices throw.
 */
package com.welvelia.tv

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
