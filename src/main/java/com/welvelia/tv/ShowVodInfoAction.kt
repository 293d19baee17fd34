package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class ShowVodInfoAction(
    private val item: LiveStreamDto,
    private val vodEpisodeParent: MutableState<VodEntry?>,
    private val vodInfoEntry: MutableState<VodEntry?>
) : () -> Unit {
    override operator fun invoke() {
        val entry = vodEpisodeParent.value
        // While an episode list is open, info shows its parent entry, not this episode.
        vodInfoEntry.value = entry ?: item.toVodEntry(true)
    }
}
