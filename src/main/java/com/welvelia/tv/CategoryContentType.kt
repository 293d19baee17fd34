/*
 * Maps a list index to the content type the supplied function computes for that category.
 */
package com.welvelia.tv

import kotlin.jvm.internal.Lambda

private class CategoryContentType(
    private val contentType: (CategoryDto) -> Any?,
    private val items: List<CategoryDto>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
