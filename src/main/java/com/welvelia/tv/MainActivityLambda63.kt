package com.welvelia.tv

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/**
 * No-argument action over the player. livePlayerPositions is an array held by reference, so the
 * callee's writes reach every holder.
 */
internal class MainActivityLambda63(
    private val exoPlayer: ExoPlayer,
    private val state: MutableState<Any?>,
    private val livePlayerPositions: LongArray,
    private val mode: MutableState<Any?>,
    private val fillMode: MutableState<Any?>,
    private val playerReloadKey: MutableState<Any?>,
    private val inPipMode: MutableState<Any?>,
    private val fullscreen: MutableState<Any?>,
    private val state1: LiveStreamDto,
    private val state2: List<Any?>,
    private val state3: (Any?) -> Any?,
    private val state4: Boolean,
    private val state5: (Any?) -> Any?,
    private val state6: MutableState<Any?>
) : Function0<Unit> {
    override fun invoke() {
        // Nine MutableState arguments are positional; swapping them compiles silently.
        com.welvelia.tv.mainActivityLambda63(exoPlayer, state, livePlayerPositions, mode, fillMode, playerReloadKey, inPipMode, fullscreen, state1, state2, state3, state4, state5, state6)
    }
}
