/*
 * Play handler that saves the current category and stream id, then passes the channel and the
 * visible list to onPlay.
 */
package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class ChannelPlay(
    private val store: ConfigStore,
    private val channel: LiveStreamDto,
    private val onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val visibleChannels: List<LiveStreamDto>,
    private val selectedCategory: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
    // A null selection is saved as "all".
    store.saveLastCategoryId(selectedCategory.value ?: "all")
    store.saveLastStreamId(channel.streamId)
    onPlay(channel, visibleChannels)
}

}
