package com.welvelia.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

/**
 * With an app token, toggles the channel in the portal's favourite list (the last one used, else the
 * default one); the portal's answer becomes the favourite order.
 */
internal fun mainActivityLambda40(
    scope: CoroutineScope,
    configState: MutableState<Any?>,
    favoriteIds: MutableState<Any?>,
    api: IptvApi,
    store: ConfigStore,
    favoriteListId: MutableState<Any?>,
    favoriteOrder: MutableState<Any?>,
    channel: LiveStreamDto?,
) {
    val config = configState.value as? IptvConfig ?: return
    if (channel == null || config.appToken.isBlank()) return
    scope.launch {
        runCatching {
            val listId = (favoriteListId.value as? Int)?.takeIf { it > 0 }
                ?: api.favoriteLists(config).let { lists -> (lists.firstOrNull { it.isDefault } ?: lists.firstOrNull())?.id }
                ?: return@launch
            favoriteListId.value = listId
            store.saveLastFavoriteListId(listId)
            val ids = api.toggleFavorite(config, listId, channel)
            store.saveFavoriteOrder(ids)
            favoriteIds.value = ids.toSet()
            favoriteOrder.value = ids
        }.onFailure { AppLogger.log("favorites", "Favorite toggle failed for ${channel.streamId}", it) }
    }
}
