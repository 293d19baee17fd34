package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class SelectVodCategoryAction(
    private val category: CategoryDto,
    private val vodCategory: MutableState<String?>,
    private val vodPage: MutableState<Int>
) : () -> Unit {
    override operator fun invoke() {
        vodCategory.value = category.id
        // Paging restarts at zero so an old page index never carries over.
        vodPage.value = 0
    }
}
