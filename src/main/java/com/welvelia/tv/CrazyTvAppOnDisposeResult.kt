package com.welvelia.tv

import androidx.compose.runtime.DisposableEffectResult

internal class CrazyTvAppOnDisposeResult : DisposableEffectResult {
    /**
     * Disposal releases nothing; used where an effect must return a result.
     */
    override fun dispose() {
    }
}
