/*
 * Focus handler that stores its VOD entry as the focused entry.
 */
package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class SetFocusedVod(
    private val item: VodEntry,
    private val focusedVod: MutableState<VodEntry?>
) : () -> Unit {
    override fun invoke() {
    focusedVod.setValue(item)
}

}
