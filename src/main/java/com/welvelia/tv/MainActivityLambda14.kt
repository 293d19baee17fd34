package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy-list builder: the LazyListScope, possibly null, goes last after the nineteen captured
 * values.
 */
internal class MainActivityLambda14(
    private val epgApi: List<Any?>,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val state2: Int,
    private val i: Int,
    private val vodSeries: Int?,
    private val state3: FocusRequester,
    private val scope: CoroutineScope,
    private val api: IptvApi,
    private val config: IptvConfig,
    private val store: ConfigStore,
    private val state4: (Any?, Any?) -> Any?,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Any?>,
    private val state8: MutableState<Any?>,
    private val state9: MutableState<Any?>,
    private val state10: MutableState<Any?>,
    private val state11: MutableState<Any?>
) : Function1<LazyListScope?, Unit> {
    override fun invoke(p1: LazyListScope?) {
        // Nine MutableState captures share one type, so only their position keeps them aligned
        // with mainActivityLambda14's parameters.
        com.welvelia.tv.mainActivityLambda14(epgApi, state, state1, state2, i, vodSeries, state3, scope, api, config, store, state4, state5, state6, state7, state8, state9, state10, state11, p1)
    }
}
