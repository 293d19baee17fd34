package com.welvelia.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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

/**
 * Closing the player on the tab [tab]: focus goes back to what played; after a movie or episode
 * continue watching is read again, locally at once and merged with the portal's with an app token.
 */
internal fun mainActivityLambda108(
    scope: CoroutineScope,
    configState: MutableState<Any?>,
    ctx: Context,
    store: ConfigStore,
    api: IptvApi,
    tab: String,
    playing: MutableState<Any?>,
    pendingFocus: MutableState<Any?>,
    vodProgress: MutableState<Any?>,
    channel: LiveStreamDto?,
) {
    playing.value = null
    channel ?: return
    pendingFocus.value = channel.streamId
    if (tab == "tv") {
        store.saveLastStreamId(channel.streamId)
        return
    }
    store.saveLastVodFocusId(channel.streamId)
    val config = configState.value as IptvConfig
    val progressStore = VodProgressStore(ctx)
    vodProgress.value = progressStore.loadLocal(config.profileId)
    if (config.appToken.isBlank()) return
    scope.launch {
        runCatching { withContext(Dispatchers.IO) { api.fetchVodProgress(config) } }
            .onSuccess { remote -> vodProgress.value = mergeVodProgress(progressStore.loadLocal(config.profileId), remote.progress) }
    }
}
