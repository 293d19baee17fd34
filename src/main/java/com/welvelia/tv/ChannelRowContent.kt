/*
 * Renders one channel row. The label gets a star prefix for favorites, the second line shows the
 * one-based position and stream ID, and the row is flagged as current when its stream is the one
 * playing. TvRow is wired to remembered play, favorite, info and focus handlers. Only the row
 * whose streamId equals pendingFocusStreamId carries channelFocusRequester, so a focus request
 * through it lands on that row.
 */
package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/** The Channels `itemsIndexed` item content. */
internal class ChannelRowContent(
    private val items: List<LiveStreamDto>,
    private val favoriteIds: Set<Int>,
    private val playingStreamId: Int?,
    private val channelFocusRequester: FocusRequester,
    private val store: ConfigStore,
    private val onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val visibleChannels: List<LiveStreamDto>,
    private val onToggleFavorite: (LiveStreamDto) -> Unit,
    private val pendingFocusStreamId: MutableState<Int?>,
    private val selectedCategory: MutableState<String?>,
    private val infoChannel: MutableState<LiveStreamDto?>,
    private val focusedChannel: MutableState<LiveStreamDto?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val stream = items[i]
        val isFav = stream.streamId in favoriteIds
        // A favorite named News is shown as "★ News".
        val name = (if (isFav) "★ " else "") + stream.displayName
        // i is zero-based, so the item at index 0 with streamId 42 reads "1. ID: 42".
        val epg = "${i + 1}. ID: ${stream.streamId}"
        // This is false whenever nothing is playing.
        val isCurrent = playingStreamId != null && stream.streamId == playingStreamId
        val modifier = if (stream.streamId == pendingFocusStreamId.value) {
            Modifier.focusRequester(channelFocusRequester)
        } else {
            Modifier
        }
        // The handler is rebuilt when any captured input changes. selectedCategory goes in as its
        // holder, so it is not a key.
        val onClick = remember(store, stream, onPlay, visibleChannels) {
            ChannelPlay(
                store, stream, onPlay, visibleChannels, selectedCategory,
            )
        }
        val onLongClick = remember(onToggleFavorite, stream) {
            FavoriteToggle(onToggleFavorite, stream)
        }
        // Keyed only on stream, so the handler keeps the same infoChannel holder for this stream.
        val onInfo = remember(stream) { InfoChannelOpen(stream, infoChannel) }
        val onFocus = remember(stream) {
            ChannelFocus(stream, focusedChannel, pendingFocusStreamId)
        }
        TvRow(name, epg, isCurrent, modifier, onClick, onLongClick, onInfo, onFocus)
    }
}
