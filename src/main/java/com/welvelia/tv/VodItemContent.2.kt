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
    private val api: IptvApi?,
    private val config: IptvConfig?,
    private val store: ConfigStore,
    private val onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val pageItems: List<VodEntry>,
    private val pendingVodFocusId: MutableState<Int?>,
    private val vodLoading: MutableState<Boolean>,
    private val vodEpisodeParent: MutableState<VodEntry?>,
    private val vodEpisodes: MutableState<List<VodEpisodeDto>>,
    private val vodError: MutableState<String?>,
    private val vodInfoEntry: MutableState<VodEntry?>,
    private val focusedVod: MutableState<VodEntry?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val entry = items[i]
        val name = entry.name
        // Row number is 1-based and counts across pages: safePage 2, pageSize 50, i 3 gives "104";
        // series entries append "  series".
        val epg = "${safePage * pageSize + i + 1}" +
            if (entry.isSeries) "  series" else ""
        // With nothing playing, no row is marked current.
        val isCurrent = playingStreamId != null && entry.id == playingStreamId
        // Only a row whose id equals pendingVodFocusId carries vodItemFocus, so the focus request
        // lands on that row.
        val modifier = if (entry.id == pendingVodFocusId.value) {
            Modifier.focusRequester(vodItemFocus)
        } else {
            Modifier
        }
        // The state holders are not keys, so the holders captured at first composition stay in use
        // until one of the listed keys changes.
        val onClick = remember(entry, uiScope, api, config, store, onPlay, pageItems) {
            VodPlayAction(
                entry, uiScope, store, onPlay, pageItems, vodLoading,
                api, config, vodEpisodeParent, vodEpisodes, vodError, pendingVodFocusId,
            )
        }
        // Keyed on entry alone, so a new vodInfoEntry holder takes effect only when entry changes.
        val onInfo = remember(entry) { VodInfoAction(entry, vodInfoEntry) }
        val onFocus = remember(entry) { VodFocusAction(entry, focusedVod) }
        TvRow(name, epg, isCurrent, modifier, onClick, onInfo = onInfo, onFocus = onFocus)
    }
}
