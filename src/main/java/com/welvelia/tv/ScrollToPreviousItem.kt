/*
 * Animates to one item before the first visible one, clamped at index 0.
 */
package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyListState

suspend fun LazyListState.scrollToPreviousItem() {
    animateScrollToItem(
        (firstVisibleItemIndex - 1).coerceAtLeast(0)
    )
}
