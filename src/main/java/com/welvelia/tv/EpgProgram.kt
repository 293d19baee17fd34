package com.welvelia.tv

import kotlinx.serialization.Serializable

/**
 * Both ends are inclusive: a program stopping exactly now still counts as current.
 */
@Serializable
data class EpgProgram(
    val start: Long,
    val stop: Long,
    val title: String,
    val description: String
) {
    // True when both bounds are set and the current time lies between them.
    fun isNow(): Boolean {
        val now = System.currentTimeMillis()
        return start > 0L && stop > 0L && now <= stop && start <= now
    }
}
