package com.welvelia.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * No-argument action that forwards its nine captures to mainActivityLambda33.
 */
internal class MainActivityLambda33(
    private val scope: CoroutineScope,
    private val state: MutableState<IptvConfig>,
    private val api: IptvApi,
    private val store: ConfigStore,
    private val state1: MutableState<List<CategoryDto>>,
    private val state2: MutableState<List<LiveStreamDto>>,
    private val state3: MutableState<Boolean>,
    private val state4: MutableState<String?>,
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
    configState: MutableState<IptvConfig>,
    api: IptvApi,
    store: ConfigStore,
    categories: MutableState<List<CategoryDto>>,
    channels: MutableState<List<LiveStreamDto>>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    epgApi: EpgApi,
) {
    val config = configState.value
    scope.launch {
        loading.value = true
        error.value = null
        runCatching {
            val loadedCategories = api.liveCategories(config).sortedWith(CategoryNameComparator<CategoryDto>())
            val loadedChannels = api.liveStreams(config)
            ChannelCacheSave(store, config, loadedCategories, loadedChannels)()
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
