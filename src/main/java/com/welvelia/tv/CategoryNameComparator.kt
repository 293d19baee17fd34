package com.welvelia.tv

import java.util.Locale

class CategoryNameComparator : Comparator<CategoryDto> {
    override fun compare(a: CategoryDto, b: CategoryDto): Int {
        // Uppercasing both names makes the order ignore case, so "news" and "News" sort together.
        // Uppercasing with the root locale makes the order ignore case and not depend on the
        // device language.
        return compareValues(a.name.uppercase(Locale.ROOT), b.name.uppercase(Locale.ROOT))
    }
}
