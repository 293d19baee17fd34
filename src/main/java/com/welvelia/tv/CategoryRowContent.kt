/*
 * Renders one category row in a lazy list. It looks up the category at index i and marks it
 * current when its id equals the selected-category state. It then hands TvRow a key-preview
 * modifier and a click handler, which share the pending-focus state.
 */
package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent

/** The Categories `items` item content. */
internal class CategoryRowContent(
    private val items: List<CategoryDto>,
    private val visibleChannels: List<LiveStreamDto>,
    private val store: ConfigStore,
    private val selectedCategory: MutableState<String?>,
    private val pendingFocusStreamId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val cat = items[i]
        val name = cat.name
        val isCurrent = cat.id == selectedCategory.value
        // Keyed on visibleChannels, so a new handler is built whenever the channel list instance
        // changes.
        val keyPreview = remember(visibleChannels) {
            FirstChannelFocusKey(visibleChannels, pendingFocusStreamId)
        }
        val modifier = Modifier.onPreviewKeyEvent(keyPreview)
        // Rebuilt only when the category or store changes. The state holders are passed as
        // holders, not as their current values.
        val onClick = remember(cat, store) {
            CategorySelect(cat, store, pendingFocusStreamId, selectedCategory)
        }
        // Category rows pass an empty second line, where channel rows pass a position and ID.
        TvRow(name, "", isCurrent, modifier, onClick)
    }
}
