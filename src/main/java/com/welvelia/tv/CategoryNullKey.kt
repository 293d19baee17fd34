/*
 * A category-to-value function that ignores its argument and always returns null.
 */
package com.welvelia.tv

import kotlin.jvm.internal.Lambda

private object CategoryNullKey : Lambda<Any?>(1), (CategoryDto) -> Any? {
    override fun invoke(p1: CategoryDto): Any? = null
}
