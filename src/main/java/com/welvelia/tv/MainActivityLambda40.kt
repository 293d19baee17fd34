package com.welvelia.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Same captures and shape as MainActivityLambda22, forwarding to mainActivityLambda40.
 */
internal class MainActivityLambda40(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val api: IptvApi,
    private val store: ConfigStore,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>
) : Function1<LiveStreamDto?, Unit> {
    override fun invoke(p1: LiveStreamDto?) {
        // state to state3 are positional and same-typed.
        com.welvelia.tv.mainActivityLambda40(scope, state, state1, api, store, state2, state3, p1)
    }
}
