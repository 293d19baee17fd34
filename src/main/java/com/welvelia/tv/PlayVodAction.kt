package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class PlayVodAction(
    private val store: ConfigStore,
    private val item: LiveStreamDto,
    private val onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val pendingVodFocusId: MutableState<Int?>,
    private val vodEpisodes: MutableState<List<LiveStreamDto>>
) : () -> Unit {
    override operator fun invoke() {
        // The saved and pending focus ids are both set before onPlay receives the current episode
        // list.
        store.saveLastVodFocusId(item.streamId)
        pendingVodFocusId.value = item.streamId
        onPlay(item, vodEpisodes.value)
    }
}
