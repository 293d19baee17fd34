package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** The Movies/Series categories `items` item content. */
internal class CategoryItemContent(
    private val items: List<CategoryDto>,
    private val vodCategory: MutableState<String?>,
    private val vodPage: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val cat = items[i]
        val text = cat.name
        // Reading vodCategory here lets a change of selection recompose the highlight.
        val selected = cat.id == vodCategory.value

        // Click handler, recreated when the category changes
        // The handler gets both vodCategory and vodPage, so a click can update both.
        val onClick = remember(cat) { SelectVodCategoryAction(cat, vodCategory, vodPage) }

        // Category rows pass an empty subtitle, no modifier, and no info or focus handlers.
        TvRow(text, "", selected, null, onClick, null, null, null)
    }
}

private class SelectVodCategoryAction(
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
