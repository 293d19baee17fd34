package com.welvelia.tv

import androidx.compose.runtime.Composer

/**
 * Holds the captured values and, when invoked, passes them with the Composer and Int to
 * mainActivityLambda102. The order is positional, and state4 to state6 are all Int.
 */
internal class MainActivityLambda102(
    private val config: IptvConfig,
    private val api: IptvApi,
    private val dto: LiveStreamDto,
    private val filteredEpisodes: List<Any?>,
    private val episodeList: List<Any?>,
    private val favoriteCategoryNames: Set<Any?>,
    private val epgApi: EpgApi,
    private val i: VodProgressDto,
    private val state: (Any?) -> Any?,
    private val state1: (Any?) -> Any?,
    private val state2: (Any?) -> Any?,
    private val state3: () -> Any?,
    private val state4: Int,
    private val state5: Int,
    private val state6: Int
) : Function2<Composer?, Int?, Unit> {
    override fun invoke(p1: Composer?, p2: Int?) {
        // Swapping same-typed arguments here still compiles but silently passes the wrong values.
        com.welvelia.tv.mainActivityLambda102(config, api, dto, filteredEpisodes, episodeList, favoriteCategoryNames, epgApi, i, state, state1, state2, state3, state4, state5, state6, p1, p2)
    }
}
