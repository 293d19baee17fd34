/*
 * Draws the rows of a paged Movies/Series list and of an open series' episode list, plus the small
 * click, focus and info actions those rows remember. Each row reads its item by index, builds a
 * number label and a highlight flag, and attaches vodItemFocus only to the row whose id equals
 * pendingVodFocusId. It then hands its remembered handlers to TvRow. The rows and handlers talk
 * through shared MutableState holders: focus writes focusedVod, info writes vodInfoEntry, and an
 * episode click writes the focus target before it calls onPlay.
 */
package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * The Movies/Series `itemsIndexed` item content.
 */
internal class VodItemContent(
    private val items: List<VodEntry>,
    private val safePage: Int,
    private val pageSize: Int,
    private val playingStreamId: Int?,
    private val vodItemFocus: FocusRequester,
    private val uiScope: CoroutineScope,
    private val api: IptvApi,
    private val config: IptvConfig,
    private val store: ConfigStore,
    private val onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val pageItems: List<VodEntry>,
    private val pendingVodFocusId: MutableState<Int?>,
    private val vodLoading: MutableState<Boolean>,
    private val vodEpisodeParent: MutableState<VodEntry?>,
    private val vodEpisodes: MutableState<List<LiveStreamDto>>,
    private val vodError: MutableState<String?>,
    private val vodInfoEntry: MutableState<VodEntry?>,
    private val focusedVod: MutableState<VodEntry?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index i must be valid for items, otherwise the lookup throws.
        val entry = items[i]
        val name = entry.name
        // The label is the 1-based position across all pages: with safePage 2, pageSize 50 and i 3
        // it is 2*50+3+1 = 104, and series entries get a trailing "  series".
        val epg = "${safePage * pageSize + i + 1}" +
            if (entry.isSeries) "  series" else ""
        // A null playingStreamId means nothing is playing, so no row is highlighted.
        val isCurrent = playingStreamId != null && entry.id == playingStreamId
        // Only the row matching the pending id carries the focus requester, so a focus request on
        // vodItemFocus lands on that row alone.
        val modifier = if (entry.id == pendingVodFocusId.value) {
            Modifier.focusRequester(vodItemFocus)
        } else {
            Modifier
        }
        // The MutableState holders are not keys, so a handler that was already remembered keeps
        // the holders it captured until one of the listed keys changes.
        val onClick = remember(entry, uiScope, api, config, store, onPlay, pageItems) {
            VodItemClick(
                entry, uiScope, store, onPlay, pageItems, vodLoading,
                api, config, vodEpisodeParent, vodEpisodes, vodError, pendingVodFocusId,
            )
        }
        val onInfo = remember(entry) { SetVodInfoEntry(entry, vodInfoEntry) }
        val onFocus = remember(entry) { SetFocusedVod(entry, focusedVod) }
        TvRow(name, epg, isCurrent, modifier, onClick, onInfo = onInfo, onFocus = onFocus)
    }
}

/** A series' episode rows: the `itemsIndexed` item content while an episode list is open. */
internal class EpisodeItemContent(
    private val items: List<LiveStreamDto>,
    private val playingStreamId: Int?,
    private val vodItemFocus: FocusRequester,
    private val store: ConfigStore,
    private val onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val pendingVodFocusId: MutableState<Int?>,
    private val vodEpisodes: MutableState<List<LiveStreamDto>>,
    private val vodEpisodeParent: MutableState<VodEntry?>,
    private val vodInfoEntry: MutableState<VodEntry?>,
    private val focusedVod: MutableState<VodEntry?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, p2: Int) {
        val item = items[p2]
        val text = item.displayName
        val subtitle = (p2 + 1).toString()
        val selected = playingStreamId != null && item.streamId == playingStreamId
        val pendingId = pendingVodFocusId.value
        // This uses the same focus rule as the VOD rows, but matches on streamId.
        val modifier: Modifier =
            if (pendingId != null && item.streamId == pendingId) {
                Modifier.focusRequester(vodItemFocus)
            } else {
                Modifier
            }

        // Click handler, recreated when the store, the item or onPlay change
        val onClick = remember(store, item, onPlay) {
            // The handler reads vodEpisodes.value only when it is clicked, so onPlay gets the
            // episode list current at that moment, not the one at the time it was remembered.
            PlayVodAction(store, item, onPlay, pendingVodFocusId, vodEpisodes)
        }

        // Both the info and focus handlers point at the parent series when one is set, so they are
        // keyed on the item alone.
        val openInfo = remember(item) { ShowVodInfoAction(item, vodEpisodeParent, vodInfoEntry) }
        val onFocus = remember(item) { FocusVodAction(item, vodEpisodeParent, focusedVod) }

        TvRow(text, subtitle, selected, modifier, onClick, null, openInfo, onFocus)
    }
}

/**
 * Records the played episode as the focus target, both in the store and in pendingVodFocusId,
 * before handing playback to onPlay.
 */
private class PlayVodAction(
    private val store: ConfigStore,
    private val item: LiveStreamDto,
    private val onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val pendingVodFocusId: MutableState<Int?>,
    private val vodEpisodes: MutableState<List<LiveStreamDto>>
) : () -> Unit {
    override operator fun invoke() {
        store.saveLastVodFocusId(item.streamId)
        // Once this is set, the episode row with this streamId gets the focus requester on its
        // next composition.
        pendingVodFocusId.value = item.streamId
        onPlay(item, vodEpisodes.value)
    }
}

/**
 * Reports the focused row as a VodEntry, preferring the open series' parent entry over the episode
 * itself.
 */
private class FocusVodAction(
    private val item: LiveStreamDto,
    private val vodEpisodeParent: MutableState<VodEntry?>,
    private val focusedVod: MutableState<VodEntry?>
) : () -> Unit {
    override operator fun invoke() {
        val entry = vodEpisodeParent.value
        // If vodEpisodeParent holds a series, that series is used; if it is null, the episode is
        // converted with toVodEntry(true).
        focusedVod.value = entry ?: item.toVodEntry(true)
    }
}

/**
 * Opens info for the parent series when one is set, otherwise for the converted episode.
 */
private class ShowVodInfoAction(
    private val item: LiveStreamDto,
    private val vodEpisodeParent: MutableState<VodEntry?>,
    private val vodInfoEntry: MutableState<VodEntry?>
) : () -> Unit {
    override operator fun invoke() {
        val entry = vodEpisodeParent.value
        vodInfoEntry.value = entry ?: item.toVodEntry(true)
    }
}
