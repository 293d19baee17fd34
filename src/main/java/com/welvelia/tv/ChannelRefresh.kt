package com.welvelia.tv

internal class ChannelRefresh(
    private val api: IptvApi,
    private val config: IptvConfig,
    private val store: ConfigStore,
    private val loadedCategories: List<CategoryDto>
) {
    suspend operator fun invoke() {
        runCatching {
            // Categories are kept as already loaded; only the live stream list is fetched again.
            store.saveChannelCache(config, loadedCategories, api.liveStreams(config))
        }.onFailure { error ->
            AppLogger.log("channels", "Background channel refresh failed", error)
        }
    }
}
