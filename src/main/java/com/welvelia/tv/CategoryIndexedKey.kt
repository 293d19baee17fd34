/*
 * Turns a key function that takes an index and a category into one that takes only the list index.
 */
package com.welvelia.tv

import kotlin.jvm.internal.Lambda

private class CategoryIndexedKey(
    private val key: (Int, CategoryDto) -> Any,
    private val items: List<CategoryDto>,
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(idx: Int): Any = key(idx, items[idx])
}
