/*
 * Click handler that stores its VOD entry in the vodInfoEntry state.
 */
package com.welvelia.tv

import androidx.compose.runtime.MutableState

internal class SetVodInfoEntry(
    private val item: VodEntry,
    private val vodInfoEntry: MutableState<VodEntry?>
) : () -> Unit {
    override fun invoke() {
    vodInfoEntry.setValue(item)
}

}
