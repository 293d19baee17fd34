/*
 * Immutable entry pairing a media3 C.TrackType and Tracks.Group with an index, a label and a
 * selected flag.
 */
package com.welvelia.tv

import androidx.media3.common.Tracks

internal data class PlayerTrackOption(
    val type: @androidx.media3.common.C.TrackType Int,
    val group: Tracks.Group,
    val index: Int,
    val label: String,
    val selected: Boolean,
)
