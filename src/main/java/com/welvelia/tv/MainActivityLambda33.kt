package com.welvelia.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * No-argument action that forwards its nine captures to mainActivityLambda33.
 */
internal class MainActivityLambda33(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val api: IptvApi,
    private val store: ConfigStore,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val epgApi: EpgApi
) : Function0<Unit> {
    override fun invoke() {
        // Five MutableState arguments are positional and same-typed.
        com.welvelia.tv.mainActivityLambda33(scope, state, api, store, state1, state2, state3, state4, epgApi)
    }
}
