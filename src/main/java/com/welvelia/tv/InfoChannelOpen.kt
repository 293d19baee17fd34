/*
 * Click handler that stores its channel in the infoChannel state.
 */
package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class InfoChannelOpen(
    private val channel: LiveStreamDto,
    private val infoChannel: MutableState<LiveStreamDto?>
) : () -> Unit {
    override fun invoke() {
    infoChannel.setValue(channel)
}

}
