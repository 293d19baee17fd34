/*
 * Cleans up when the player's Compose effect ends. For VOD or episode channels it first saves the
 * watch position, then it clears the keep-screen-on flag and releases the player.
 */
package com.welvelia.tv

import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

import java.time.Instant

class PlayerDisposeResult(
    private val activity: MainActivity?,
    private val player: ExoPlayer,
    private val channel: LiveStreamDto,
    private val onSaveVodProgress: (VodProgressDto) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        // Progress is read before release, while the player still holds it. runCatching swallows
        // any failure in reading or saving, so the flag clearing and release below still run.
        runCatching {
            if (channel.isVod || channel.isEpisode) {
                val duration = player.duration.coerceAtLeast(0L)
                val position = player.currentPosition.coerceAtLeast(0L)
                // Progress is saved only once past 3 s, known duration or not. Unknown negative
                // values are clamped to 0, and 90500 ms is stored as 90.5.
                if (position > 3_000) {
                    // The check is strict, so exactly 3000 ms saves nothing. updatedAt is the
                    // current instant as an ISO-8601 string.
                    onSaveVodProgress(
                        VodProgressDto(
                            key = vodProgressKey(channel),
                            kind = vodProgressKind(channel),
                            streamId = channel.streamId,
                            seriesId = channel.parentSeriesId,
                            season = channel.season,
                            episodeNum = channel.episodeNum,
                            title = channel.displayName,
                            iconUrl = channel.streamIcon,
                            containerExtension = channel.containerExtension,
                            categoryId = channel.categoryId,
                            positionSeconds = position / 1000.0,
                            durationSeconds = duration / 1000.0,
                            updatedAt = Instant.now().toString()
                        )
                    )
                }
            }
        }
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Release comes last, because the player must not be used after it.
        player.release()
    }
}
