package com.welvelia.tv

internal class ChannelCacheLoad(
    private val store: ConfigStore,
    private val config: IptvConfig
) {
    /**
     * Returns exactly what the store gives, including null, for this config.
     */
    suspend operator fun invoke(): ChannelCache? {
        return store.loadChannelCache(config)
    }
}
