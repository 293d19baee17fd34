/*
 * Index-based key function that reads items[index] and passes it to key; bad indices throw.
 */
package com.welvelia.tv

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
