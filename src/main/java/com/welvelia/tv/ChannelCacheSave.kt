package com.welvelia.tv

internal class ChannelCacheSave(
    private val store: ConfigStore,
    private val config: IptvConfig,
    private val loadedCategories: List<CategoryDto>,
    private val loadedChannels: List<LiveStreamDto>
) {
    /**
     * Unlike the background loaders, errors from saving reach the caller here.
     */
    suspend operator fun invoke() {
        store.saveChannelCache(config, loadedCategories, loadedChannels)
    }
}
