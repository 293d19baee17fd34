/*
 * Function object that ignores its argument and always returns null.
 */
package com.welvelia.tv

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
