/*
 * Holds the EPG load state, progress and message, defaulting to unavailable.
 */
package com.welvelia.tv

data class EpgStatus(
    val state: EpgLoadState = EpgLoadState.Unavailable,
    val progress: Int = 0,
    val message: String = "EPG unavailable"
)
