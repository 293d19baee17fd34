/*
 * Key handler that, on a right-direction key press, requests focus for the first visible channel
 * by its stream id.
 */
package com.welvelia.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class FirstChannelFocusKey(
    private val visibleChannels: List<LiveStreamDto>,
    private val pendingFocusStreamId: MutableState<Int?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
    if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
        // An empty list stores null, which clears any pending request; key releases and other keys
        // change nothing.
        pendingFocusStreamId.setValue(visibleChannels.firstOrNull()?.streamId)
    }
    // The event is not consumed so the focus can still move.
    return false
}

}
