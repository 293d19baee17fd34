package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy-list builder: the LazyListScope, possibly null, goes last after the nineteen captured
 * values.
 */
internal class MainActivityLambda14(
    private val epgApi: List<VodEntry>,
    private val state: MutableState<Int>,
    private val state1: MutableState<String?>,
    private val state2: Int,
    private val i: Int,
    private val vodSeries: Int?,
    private val state3: FocusRequester,
    private val scope: CoroutineScope,
    private val api: IptvApi,
    private val config: IptvConfig,
    private val store: ConfigStore,
    private val state4: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val state5: MutableState<Int?>,
    private val state6: MutableState<Boolean>,
    private val state7: MutableState<VodEntry?>,
    private val state8: MutableState<List<LiveStreamDto>>,
    private val state9: MutableState<String?>,
    private val state10: MutableState<VodEntry?>,
    private val state11: MutableState<VodEntry?>
) : Function1<LazyListScope?, Unit> {
    override fun invoke(p1: LazyListScope?) {
        // Nine MutableState captures share one type, so only their position keeps them aligned
        // with mainActivityLambda14's parameters.
        com.welvelia.tv.mainActivityLambda14(epgApi, state, state1, state2, i, vodSeries, state3, scope, api, config, store, state4, state5, state6, state7, state8, state9, state10, state11, p1)
    }
}

/**
 * The Movies/Series list: an open series' episodes with a row back to the series, else one page of
 * the category's entries with rows to the previous and next page.
 */
internal fun mainActivityLambda14(
    entries: List<VodEntry>,
    vodPage: MutableState<Int>,
    vodCategory: MutableState<String?>,
    safePage: Int,
    pageSize: Int,
    playingStreamId: Int?,
    vodItemFocus: FocusRequester,
    uiScope: CoroutineScope,
    api: IptvApi,
    config: IptvConfig,
    store: ConfigStore,
    onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    pendingVodFocusId: MutableState<Int?>,
    vodLoading: MutableState<Boolean>,
    vodEpisodeParent: MutableState<VodEntry?>,
    vodEpisodes: MutableState<List<LiveStreamDto>>,
    vodError: MutableState<String?>,
    vodInfoEntry: MutableState<VodEntry?>,
    focusedVod: MutableState<VodEntry?>,
    scope: LazyListScope?,
) {
    scope ?: return
    val parent = vodEpisodeParent.value
    if (parent != null) {
        scope.item {
            TvRow("◀ ${parent.name}", tr("Wróć do listy", "Back to the list"), false, null, {
                vodEpisodeParent.value = null
                vodEpisodes.value = emptyList()
                pendingVodFocusId.value = parent.id
            })
        }
        val episodes = vodEpisodes.value
        val row = EpisodeItemContent(
            episodes, playingStreamId, vodItemFocus, store, onPlay, pendingVodFocusId, vodEpisodes,
            vodEpisodeParent, vodInfoEntry, focusedVod,
        )
        scope.items(episodes.size) { row(this, it) }
        return
    }
    if (entries.isEmpty() && vodCategory.value == null) {
        scope.item { TvRow(tr("Wybierz kategorię", "Choose a category"), "", false, null, {}) }
    }
    val pageItems = entries.drop(safePage * pageSize).take(pageSize)
    val row = VodItemContent(
        pageItems, safePage, pageSize, playingStreamId, vodItemFocus, uiScope, api, config, store, onPlay,
        pageItems, pendingVodFocusId, vodLoading, vodEpisodeParent, vodEpisodes, vodError, vodInfoEntry, focusedVod,
    )
    scope.items(pageItems.size) { row(this, it) }
    if (safePage > 0) {
        scope.item { TvRow(tr("◀ Poprzednia strona", "◀ Previous page"), "", false, null, { vodPage.value = safePage - 1 }) }
    }
    if ((safePage + 1) * pageSize < entries.size) {
        scope.item {
            TvRow(tr("Następna strona ▶", "Next page ▶"), "${safePage + 2} / ${(entries.size + pageSize - 1) / pageSize}", false, null, {
                vodPage.value = safePage + 1
            })
        }
    }
}
