package com.welvelia.tv

/**
 * Thin wrappers over warmUp and prefetchEpgFile.
 */
suspend fun EpgApi.warmUpEpg(config: IptvConfig) {
    warmUp(config)
}

suspend fun EpgApi.prefetchEpg(config: IptvConfig) {
    prefetchEpgFile(config)
}
