/*
 * Unregisters the listener from its player when the Compose effect returning this result is
 * disposed.
 */
package com.welvelia.tv

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ListenerDisposeResult(
    private val player: ExoPlayer,
    private val listener: PlaybackListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
