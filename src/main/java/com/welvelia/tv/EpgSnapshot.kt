package com.welvelia.tv

import kotlinx.serialization.Serializable

/**
 * File-private: only code in this file can build or decode snapshots.
 */
@Serializable
private data class EpgSnapshot(
    val sourceUrl: String,
    val loadedAt: Long,
    val channelNames: Map<String, String>,
    val programsById: Map<String, List<EpgProgram>>
)
