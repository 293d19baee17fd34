package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class FocusVodAction(
    private val item: LiveStreamDto,
    private val vodEpisodeParent: MutableState<VodEntry?>,
    private val focusedVod: MutableState<VodEntry?>
) : () -> Unit {
    override operator fun invoke() {
        val entry = vodEpisodeParent.value
        // While a parent is set, focus reports the parent rather than this item.
        focusedVod.value = entry ?: item.toVodEntry(true)
    }
}
