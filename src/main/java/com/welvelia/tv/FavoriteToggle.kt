/*
 * Click handler that forwards its channel to the onToggleFavorite callback.
 */
package com.welvelia.tv

internal class FavoriteToggle(
    private val onToggleFavorite: (LiveStreamDto) -> Unit,
    private val channel: LiveStreamDto
) : () -> Unit {
    override fun invoke() {
    onToggleFavorite(channel)
}

}
