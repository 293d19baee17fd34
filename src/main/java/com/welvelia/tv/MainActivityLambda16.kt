package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * Lazy-list builder forwarding its eleven captures, then the scope, to mainActivityLambda16.
 */
internal class MainActivityLambda16(
    private val movieApi: List<LiveStreamDto>,
    private val episodeApi: Set<Int>,
    private val favSeriesAdapter: Int?,
    private val profile: FocusRequester,
    private val store: ConfigStore,
    private val state: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val state1: (LiveStreamDto) -> Unit,
    private val state2: MutableState<Int?>,
    private val state3: MutableState<String?>,
    private val state4: MutableState<LiveStreamDto?>,
    private val state5: MutableState<LiveStreamDto?>
) : Function1<LazyListScope?, Unit> {
    override fun invoke(p1: LazyListScope?) {
        // state2 to state5 share one type, so a reorder compiles but swaps holders.
        com.welvelia.tv.mainActivityLambda16(movieApi, episodeApi, favSeriesAdapter, profile, store, state, state1, state2, state3, state4, state5, p1)
    }
}

/** The channel list: one ChannelRowContent row per visible channel. */
internal fun mainActivityLambda16(
    visibleChannels: List<LiveStreamDto>,
    favoriteIds: Set<Int>,
    playingStreamId: Int?,
    channelFocusRequester: FocusRequester,
    store: ConfigStore,
    onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    onToggleFavorite: (LiveStreamDto) -> Unit,
    pendingFocusStreamId: MutableState<Int?>,
    selectedCategory: MutableState<String?>,
    infoChannel: MutableState<LiveStreamDto?>,
    focusedChannel: MutableState<LiveStreamDto?>,
    scope: LazyListScope?,
) {
    val row = ChannelRowContent(
        visibleChannels, favoriteIds, playingStreamId, channelFocusRequester, store, onPlay, visibleChannels,
        onToggleFavorite, pendingFocusStreamId, selectedCategory, infoChannel, focusedChannel,
    )
    scope?.items(visibleChannels.size) { row(this, it) }
}
