/*
 * Click handler for a VOD entry: a series not marked playAsEpisode fetches its episodes in
 * uiScope, and any other entry plays at once. While loading, vodLoading is set around the request,
 * then the parent and its episodes are stored, or an error message is.
 */
package com.welvelia.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VodItemClick(
    private val item: VodEntry,
    private val uiScope: CoroutineScope,
    private val store: ConfigStore,
    private val onPlay: (LiveStreamDto, List<LiveStreamDto>) -> Unit,
    private val pageItems: List<VodEntry>,
    private val vodLoading: MutableState<Boolean>,
    private val api: IptvApi,
    private val config: IptvConfig,
    private val vodEpisodeParent: MutableState<VodEntry?>,
    private val vodEpisodes: MutableState<List<LiveStreamDto>>,
    private val vodError: MutableState<String?>,
    private val pendingVodFocusId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
    val vodItem = item
    if (vodItem.isSeries && !vodItem.playAsEpisode) {
        uiScope.launch {
            vodLoading.setValue(true)
            // runCatching keeps a failing request from skipping the reset of vodLoading below.
            runCatching { api.seriesEpisodes(config, vodItem.id) }
                .onSuccess { episodes ->
                    vodEpisodeParent.setValue(vodItem)
                    vodEpisodes.setValue(episodes)
                }
                .onFailure { error -> vodError.setValue(error.message ?: "No episodes.") }
            vodLoading.setValue(false)
        }
    } else {
        val channel = vodItem.toPlayable()
        // The played stream id is saved and also set as the pending focus, and the whole page is
        // converted to playables for onPlay.
        store.saveLastVodFocusId(channel.streamId)
        pendingVodFocusId.setValue(channel.streamId)
        onPlay(channel, pageItems.map { it.toPlayable() })
    }
}

}
