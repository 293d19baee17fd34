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
    private val epgApi: List<Any?>,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val state2: Int,
    private val i: Int,
    private val vodSeries: Int?,
    private val state3: FocusRequester,
    private val scope: CoroutineScope,
    private val api: IptvApi,
    private val config: IptvConfig,
    private val store: ConfigStore,
    private val state4: (Any?, Any?) -> Any?,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Any?>,
    private val state8: MutableState<Any?>,
    private val state9: MutableState<Any?>,
    private val state10: MutableState<Any?>,
    private val state11: MutableState<Any?>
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
@Suppress("UNCHECKED_CAST")
internal fun mainActivityLambda14(
    items: List<Any?>,
    vodPage: MutableState<Any?>,
    vodCategory: MutableState<Any?>,
    safePage: Int,
    pageSize: Int,
    playingStreamId: Int?,
    vodItemFocus: FocusRequester,
    uiScope: CoroutineScope,
    api: IptvApi,
    config: IptvConfig,
    store: ConfigStore,
    play: (Any?, Any?) -> Any?,
    pendingFocus: MutableState<Any?>,
    loading: MutableState<Any?>,
    episodeParent: MutableState<Any?>,
    episodes: MutableState<Any?>,
    error: MutableState<Any?>,
    infoEntry: MutableState<Any?>,
    focused: MutableState<Any?>,
    scope: LazyListScope?,
) {
    scope ?: return
    val entries = items as List<VodEntry>
    val onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit = { channel, list -> play(channel, list) }
    val pendingVodFocusId = pendingFocus.typed<Int?>()
    val vodEpisodeParent = episodeParent.typed<VodEntry?>()
    val vodEpisodes = episodes.typed<List<LiveStreamDto>>()
    val vodInfoEntry = infoEntry.typed<VodEntry?>()
    val focusedVod = focused.typed<VodEntry?>()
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
        pageItems, pendingVodFocusId, loading.typed(), vodEpisodeParent, vodEpisodes, error.typed(), vodInfoEntry, focusedVod,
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
