package com.welvelia.tv

import kotlinx.serialization.Serializable

/**
 * Internal: the guide code builds and decodes snapshots.
 */
@Serializable
internal data class EpgSnapshot(
    val sourceUrl: String,
    val loadedAt: Long,
    val channelNames: Map<String, String>,
    val programsById: Map<String, List<EpgProgram>>
)
