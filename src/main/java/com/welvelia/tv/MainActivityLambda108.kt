package com.welvelia.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Callback for a possibly null LiveStreamDto, passed last after the nine captures.
 */
internal class MainActivityLambda108(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val ctx: Context,
    private val store: ConfigStore,
    private val api: IptvApi,
    private val config: String,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>
) : Function1<LiveStreamDto?, Unit> {
    override fun invoke(p1: LiveStreamDto?) {
        // state to state3 share one type, so only position keeps them matched.
        com.welvelia.tv.mainActivityLambda108(scope, state, ctx, store, api, config, state1, state2, state3, p1)
    }
}
