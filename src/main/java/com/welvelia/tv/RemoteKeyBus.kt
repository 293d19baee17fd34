package com.welvelia.tv

/**
 * Process-wide hook for remote key presses: whoever installs [handler] gets a chance to
 * consume each forwarded key event.
 */
internal object RemoteKeyBus {
    /** (keyCode, repeatCount) -> consumed. */
    var handler: ((Int, Int) -> Boolean)? = null

    /** Forwards the key to [handler]; returns false when no handler is installed. */
    fun handle(keyCode: Int, repeatCount: Int = 0): Boolean =
        handler?.invoke(keyCode, repeatCount) == true
}
