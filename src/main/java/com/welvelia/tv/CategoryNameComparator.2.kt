package com.welvelia.tv

import java.util.Comparator

import kotlin.comparisons.compareValues

class CategoryNameComparator : Comparator<CategoryDto> {
    override fun compare(left: CategoryDto, right: CategoryDto): Int {
        // Uppercasing both names makes the order ignore case, so "news" and "News" sort together.
        return compareValues(left.name.uppercase(), right.name.uppercase())
    }
}
