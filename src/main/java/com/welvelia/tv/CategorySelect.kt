/*
 * Click handler that switches the selected category, clears any pending channel focus request and
 * saves the category id through the store.
 */
package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class CategorySelect(
    private val category: CategoryDto,
    private val store: ConfigStore,
    private val pendingFocusStreamId: MutableState<Int?>,
    private val selectedCategory: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
    pendingFocusStreamId.setValue(null)
    selectedCategory.setValue(category.id)
    store.saveLastCategoryId(category.id)
}

}
