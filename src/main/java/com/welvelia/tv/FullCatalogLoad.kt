package com.welvelia.tv

internal class FullCatalogLoad(
    private val api: IptvApi,
    private val config: IptvConfig,
    private val store: ConfigStore,
    private val loadedCategories: List<CategoryDto>
) {
    suspend operator fun invoke() {
        // Any failure is only logged, so this background load never throws to its caller.
        runCatching {
            store.saveChannelCache(config, loadedCategories, api.liveStreams(config))
        }.onFailure { error ->
            AppLogger.log("channels", "Background full catalog load failed", error)
        }
    }
}
