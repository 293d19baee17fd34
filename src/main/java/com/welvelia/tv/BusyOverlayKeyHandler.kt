package com.welvelia.tv

import androidx.compose.ui.input.key.KeyEvent

// Consumes every key event while the busy overlay is shown.
internal object BusyOverlayKeyHandler : Function1<KeyEvent, Boolean> {
    /**
     * Returning true stops propagation, so keys cannot move focus behind the overlay.
     */
    override fun invoke(p1: KeyEvent): Boolean = true
}
