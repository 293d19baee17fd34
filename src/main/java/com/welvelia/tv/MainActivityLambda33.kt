package com.welvelia.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

/** The refresh action: the live lists anew from the panel into the cache, then the guide. */
internal fun mainActivityLambda33(
    scope: CoroutineScope,
    configState: MutableState<Any?>,
    api: IptvApi,
    store: ConfigStore,
    categories: MutableState<Any?>,
    channels: MutableState<Any?>,
    loading: MutableState<Any?>,
    error: MutableState<Any?>,
    epgApi: EpgApi,
) {
    val config = configState.value as IptvConfig
    scope.launch {
        loading.value = true
        error.value = null
        runCatching {
            val loadedCategories = api.liveCategories(config).sortedWith(CategoryNameComparator())
            val loadedChannels = api.liveStreams(config)
            store.saveChannelCache(config, loadedCategories, loadedChannels)
            categories.value = loadedCategories
            channels.value = loadedChannels
        }.onFailure {
            error.value = tr("Nie udało się odświeżyć kanałów: ", "Could not refresh channels: ") + it.message
            AppLogger.log("channels", "Channel refresh failed", it)
        }
        loading.value = false
        runCatching { epgApi.refresh(config) }
    }
}
