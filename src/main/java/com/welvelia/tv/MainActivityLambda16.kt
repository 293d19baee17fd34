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

/** The channel list: one ChannelRowContent row per visible channel. */
@Suppress("UNCHECKED_CAST")
internal fun mainActivityLambda16(
    visibleChannels: List<Any?>,
    favoriteIds: Set<Any?>,
    playingStreamId: Int?,
    channelFocusRequester: FocusRequester,
    store: ConfigStore,
    onPlay: (Any?, Any?) -> Any?,
    onToggleFavorite: (Any?) -> Any?,
    pendingFocusStreamId: MutableState<Any?>,
    selectedCategory: MutableState<Any?>,
    infoChannel: MutableState<Any?>,
    focusedChannel: MutableState<Any?>,
    scope: LazyListScope?,
) {
    val channels = visibleChannels as List<LiveStreamDto>
    val row = ChannelRowContent(
        channels, favoriteIds as Set<Int>, playingStreamId, channelFocusRequester, store, { channel, list -> onPlay(channel, list) },
        channels, { onToggleFavorite(it) }, pendingFocusStreamId.typed(), selectedCategory.typed(), infoChannel.typed(),
        focusedChannel.typed(),
    )
    scope?.items(channels.size) { row(this, it) }
}
