/*
 * Serializable snapshot of categories and live streams, stamped with savedAt.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class ChannelCache(
    val savedAt: Long,
    val categories: List<CategoryDto>,
    val streams: List<LiveStreamDto>
)
