package com.welvelia.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Callback for a possibly null AppProfileDto, passed last after thirteen captures.
 */
internal class MainActivityLambda36(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val api: IptvApi,
    private val config: String,
    private val store: ConfigStore,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Any?>,
    private val ctx: Context
) : Function1<AppProfileDto?, Unit> {
    override fun invoke(p1: AppProfileDto?) {
        // Eight MutableState captures share one type, so a reorder compiles but swaps holders.
        com.welvelia.tv.mainActivityLambda36(scope, state, state1, api, config, store, state2, state3, state4, state5, state6, state7, ctx, p1)
    }
}
