package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import kotlin.jvm.internal.Lambda

private class VodItemContent(
    private val items: List<LiveStreamDto>,
    private val playingStreamId: Int?,
    private val vodItemFocus: FocusRequester,
    private val store: ConfigStore,
    private val onPlay: (ConfigStore, LiveStreamDto) -> Unit,
    private val pendingVodFocusId: MutableState<Int?>,
    private val vodEpisodes: MutableState<*>,
    private val vodEpisodeParent: MutableState<LiveStreamDto?>,
    private val vodInfoEntry: MutableState<LiveStreamDto?>,
    private val focusedVod: MutableState<LiveStreamDto?>,
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        sourceInformation(p3, "C188@8866L26:LazyDsl.kt#428nma")
        // Scope flags: 4 marks a changed scope and 2 an unchanged one, computed only when the
        // caller left these bits unset.
        var dirty = if ((p4 and 6) == 0) (if (p3.changed(p1)) 4 else 2) or p4 else p4
        if ((p4 and 0x30) == 0) {
            // Index flags work the same way: 32 means changed and 16 unchanged.
            dirty = dirty or (if (p3.changed(p2)) 32 else 16)
        }
        // Skip the row when neither the scope nor the index changed
        if ((dirty and 0x93) == 146 && p3.skipping) {
            p3.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)",
                )
            }
            val item = items[p2]
            p3.startReplaceGroup(1502136712)
            val text = item.displayName
            // The subtitle is the 1-based position, so index 0 shows "1".
            val subtitle = (p2 + 1).toString()
            // When no stream is playing, no row is selected.
            val selected = playingStreamId != null && item.streamId == playingStreamId
            val pendingId = pendingVodFocusId.value
            // Only the row whose streamId matches the pending id attaches the shared requester, so
            // focus can move to it.
            val modifier: Modifier =
                if (pendingId != null && item.streamId == pendingId) {
                    Modifier.focusRequester(vodItemFocus)
                } else {
                    Modifier
                }

            // Click handler, recreated when the store, the item or onPlay change
            p3.startReplaceGroup(187017875)
            // Non-short-circuit `or` runs every changed check, so each value is recorded on every
            // pass.
            val playInvalid = p3.changedInstance(store) or p3.changedInstance(item) or p3.changed(onPlay)
            var play = p3.rememberedValue()
            // Composer.Empty means nothing was remembered yet, which happens on the first
            // composition.
            if (playInvalid || play === Composer.Empty) {
                play = { playVodAction(store, item, onPlay, pendingVodFocusId, vodEpisodes) }
                p3.updateRememberedValue(play)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = play as () -> Unit
            p3.endReplaceGroup()

            p3.startReplaceGroup(187014220)
            // Info and focus handlers are rebuilt only when item changes; the state holders they
            // capture are not compared.
            val infoInvalid = p3.changedInstance(item)
            var info = p3.rememberedValue()
            if (infoInvalid || info === Composer.Empty) {
                info = { vodInfoAction(item, vodEpisodeParent, vodInfoEntry) }
                p3.updateRememberedValue(info)
            }
            @Suppress("UNCHECKED_CAST")
            val openInfo = info as () -> Unit
            p3.endReplaceGroup()

            p3.startReplaceGroup(187010858)
            val focusInvalid = p3.changedInstance(item)
            var focus = p3.rememberedValue()
            if (focusInvalid || focus === Composer.Empty) {
                focus = { vodFocusAction(item, vodEpisodeParent, focusedVod) }
                p3.updateRememberedValue(focus)
            }
            @Suppress("UNCHECKED_CAST")
            val onFocus = focus as () -> Unit
            p3.endReplaceGroup()

            TvRow(text, subtitle, selected, modifier, onClick, null, openInfo, onFocus, p3, 0, 32)
            // Closes the group opened before the row values were read; start and end calls must
            // stay balanced.
            p3.endReplaceGroup()
            // Ends the trace only if one is running, matching the start above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
