/*
 * A disposable-effect result whose dispose step does nothing when the effect leaves composition.
 */
package com.welvelia.tv

import androidx.compose.runtime.DisposableEffectResult

private class OnDisposeEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
