package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * Lazy-list builder forwarding its eleven captures, then the scope, to mainActivityLambda16.
 */
internal class MainActivityLambda16(
    private val movieApi: List<Any?>,
    private val episodeApi: Set<Any?>,
    private val favSeriesAdapter: Int?,
    private val profile: FocusRequester,
    private val store: ConfigStore,
    private val state: (Any?, Any?) -> Any?,
    private val state1: (Any?) -> Any?,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val state5: MutableState<Any?>
) : Function1<LazyListScope?, Unit> {
    override fun invoke(p1: LazyListScope?) {
        // state2 to state5 share one type, so a reorder compiles but swaps holders.
        com.welvelia.tv.mainActivityLambda16(movieApi, episodeApi, favSeriesAdapter, profile, store, state, state1, state2, state3, state4, state5, p1)
    }
}
