package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun epgScrollToNext(listState: LazyListState, programs: List<EpgProgram>) {
    if (programs.isEmpty()) return
    val current = listState.firstVisibleItemIndex.coerceAtMost(programs.lastIndex)
    // Stays on the last item: with 5 programs and index 4 visible, the target remains 4.
    listState.animateScrollToItem((current + 1).coerceAtMost(programs.lastIndex))
}
