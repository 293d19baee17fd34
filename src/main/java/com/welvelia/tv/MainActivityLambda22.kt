package com.welvelia.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The favourite toggle callback: the channel, possibly null, goes last after seven captures.
 */
internal class MainActivityLambda22(
    private val scope: CoroutineScope,
    private val state: MutableState<IptvConfig>,
    private val state1: MutableState<Set<Int>>,
    private val api: IptvApi,
    private val store: ConfigStore,
    private val state2: MutableState<Int>,
    private val state3: MutableState<List<Int>>
) : Function1<LiveStreamDto?, Unit> {
    override fun invoke(p1: LiveStreamDto?) {
        // state to state3 are positional and same-typed.
        com.welvelia.tv.mainActivityLambda22(scope, state, state1, api, store, state2, state3, p1)
    }
}

/**
 * Toggles a favourite in the local set and order at once; with an app token the portal's list
 * (the last one used, else the default one) is toggled too and its answer becomes the order.
 */
internal fun mainActivityLambda22(
    scope: CoroutineScope,
    configState: MutableState<IptvConfig>,
    favoriteIds: MutableState<Set<Int>>,
    api: IptvApi,
    store: ConfigStore,
    favoriteListId: MutableState<Int>,
    favoriteOrder: MutableState<List<Int>>,
    channel: LiveStreamDto?,
) {
    channel ?: return
    favoriteIds.value = store.toggleFavorite(channel)
    favoriteOrder.value = store.favoriteOrder()
    val config = configState.value
    if (config.appToken.isBlank()) return
    scope.launch {
        runCatching {
            val listId = favoriteListId.value.takeIf { it > 0 }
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
