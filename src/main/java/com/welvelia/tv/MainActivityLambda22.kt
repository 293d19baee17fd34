package com.welvelia.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Same captures and shape as MainActivityLambda40, but forwards to its own top-level function.
 */
internal class MainActivityLambda22(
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
        com.welvelia.tv.mainActivityLambda22(scope, state, state1, api, store, state2, state3, p1)
    }
}

/** Toggles a favourite in the local set and order at once, then in the portal's list (MainActivityLambda40). */
internal fun mainActivityLambda22(
    scope: CoroutineScope,
    configState: MutableState<Any?>,
    favoriteIds: MutableState<Any?>,
    api: IptvApi,
    store: ConfigStore,
    favoriteListId: MutableState<Any?>,
    favoriteOrder: MutableState<Any?>,
    channel: LiveStreamDto?,
) {
    channel ?: return
    favoriteIds.value = store.toggleFavorite(channel)
    favoriteOrder.value = store.favoriteOrder()
    MainActivityLambda40(scope, configState, favoriteIds, api, store, favoriteListId, favoriteOrder)(channel)
}
