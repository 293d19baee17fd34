/*
 * Plain mutable holder of player screen state, starting with the overlay shown, hudSlot 1 and
 * trackPicker null.
 */
package com.welvelia.tv

internal class PlayerInputState {
    var playbackError = ""
    var showOverlay = true
    var hasNext = false
    var resumePrompt = false
    var hudSlot = 1
    var trackPicker: Int? = null
    var pickerIndex = 0
    var hasAudio = false
    var hasSubs = false
}
