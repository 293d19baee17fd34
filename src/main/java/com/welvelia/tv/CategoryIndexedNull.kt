package com.welvelia.tv

import kotlin.jvm.internal.Lambda

private class CategoryIndexedNull(
    private val items: List<CategoryDto>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Null is reported for every index, but an out-of-range index still throws first.
     */
    override fun invoke(idx: Int): Any? {
        // The item is looked up, but no content type is reported
        items[idx]
        return null
    }
}
