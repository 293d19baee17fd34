/*
 * Clears the shared remote key handler when its Compose effect is disposed.
 */
package com.welvelia.tv

import androidx.compose.runtime.DisposableEffectResult

class RemoteHandlerDisposeResult : DisposableEffectResult {
    override fun dispose() {
        RemoteKeyBus.handler = null
    }
}
