/*
 * Focus handler that records its channel as focused and clears a pending focus request once focus
 * reaches that stream id.
 */
package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class ChannelFocus(
    private val channel: LiveStreamDto,
    private val focusedChannel: MutableState<LiveStreamDto?>,
    private val pendingFocusStreamId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
    focusedChannel.setValue(channel)
    if (pendingFocusStreamId.value == channel.streamId) {
        pendingFocusStreamId.setValue(null)
    }
}

}
