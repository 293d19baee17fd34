package com.welvelia.tv

/**
 * Thin wrappers; a null config is passed on unchanged.
 */
suspend fun EpgApi.warmUpEpg(config: IptvConfig?) {
    warmUp(config)
}

suspend fun EpgApi.prefetchEpg(config: IptvConfig?) {
    prefetchEpgFile(config)
}
