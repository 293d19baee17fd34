/*
 * Maps a list index to the key the supplied function computes for that category.
 */
package com.welvelia.tv

import kotlin.jvm.internal.Lambda

private class CategoryItemKey(
    private val key: (CategoryDto) -> Any,
    private val items: List<CategoryDto>,
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(idx: Int): Any = key(items[idx])
}
