package com.welvelia.tv

import androidx.compose.runtime.Composer

/**
 * Composable-shaped block passing twenty-one captures, then the Composer and Int, to
 * mainActivityLambda26.
 */
internal class MainActivityLambda26(
    private val config: IptvConfig,
    private val moviePlayUrl: String,
    private val api: IptvApi,
    private val epgApi: EpgApi,
    private val state: Int?,
    private val store: ConfigStore,
    private val state1: Set<Any?>,
    private val state2: List<Any?>,
    private val filtered: List<Any?>,
    private val state3: Int,
    private val state4: List<Any?>,
    private val state5: List<Any?>,
    private val tabVisible: Boolean,
    private val forceApkIds: (Any?) -> Any?,
    private val tab: () -> Any?,
    private val resolveAppLogoId: (Any?) -> Any?,
    private val resolveLogoAsset: (Any?) -> Any?,
    private val resolveLogoDrawable: (Any?, Any?) -> Any?,
    private val brand: () -> Any?,
    private val state6: Int,
    private val state7: Int
) : Function2<Composer?, Int?, Unit> {
    override fun invoke(p1: Composer?, p2: Int?) {
        // Several captures share a type (Int, List, nullary or unary lambdas), so a reorder still
        // compiles while swapping meanings.
        com.welvelia.tv.mainActivityLambda26(config, moviePlayUrl, api, epgApi, state, store, state1, state2, filtered, state3, state4, state5, tabVisible, forceApkIds, tab, resolveAppLogoId, resolveLogoAsset, resolveLogoDrawable, brand, state6, state7, p1, p2)
    }
}
