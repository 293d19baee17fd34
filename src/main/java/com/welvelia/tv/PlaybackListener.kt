/*
 * Turns player events into updates of Compose states owned by the caller. Readiness clears the
 * error and starts playback. An error either flips a live channel once between Ts and Hls, or
 * stops the player and sets a message. The class only changes state and never re-prepares the
 * player itself.
 */
package com.welvelia.tv

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlaybackListener(
    private val player: ExoPlayer,
    private val playbackErrorState: MutableState<String>,
    private val resumePromptState: MutableState<Boolean>,
    private val isPausedState: MutableState<Boolean>,
    private val channel: LiveStreamDto,
    private val streamUrl: String,
    private val activeFormatState: MutableState<String>,
    private val playbackAttemptState: MutableState<Int>,
    private val showOverlayState: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            playbackErrorState.value = ""
            // While the resume prompt is showing, readiness clears the error but neither starts
            // playback nor changes the paused flag.
            if (!resumePromptState.value) {
                player.playWhenReady = true
                isPausedState.value = false
            }
        }
    }

    override fun onRenderedFirstFrame() {
        player.volume = 1f
    }

    override fun onPlayerError(error: PlaybackException) {
        val http = error.playbackHttpStatus()
        AppLogger.log(
            "player",
            "Playback error on ${channel.cleanName} (${channel.streamId}) " +
                "format=${activeFormatState.value} url=${streamUrl.redactStreamUrl()} http=$http " +
                "code=${error.errorCodeName}",
            error
        )
        // Only a live channel at attempt 0 gets one retry, and not for codes 4003 or 4006. Setting
        // the attempt to 1 blocks a second retry, since nothing here resets it.
        if (playbackAttemptState.value == 0 && !channel.isVod && !channel.isEpisode && error.errorCode != 4003 && error.errorCode != 4006) {
            playbackAttemptState.value = 1
            // Any format other than Ts (ignoring case) becomes Ts, so Ts goes to Hls, while hls or
            // an empty value goes to Ts.
            activeFormatState.value = if (activeFormatState.value.equals("Ts", ignoreCase = true)) "Hls" else "Ts"
            playbackErrorState.value = ""
        } else {
            player.stop()
            player.volume = 1f
            showOverlayState.value = true
            // The checks run in this order: 401 or 403, then 404, then the two decoder codes, then
            // the exception message or a default.
            playbackErrorState.value = when {
                http == 401 || http == 403 -> "Serwer odrzucił odtwarzanie (HTTP $http). Sprawdź login/hasło lub format streamu."
                http == 404 -> "Stream niedostępny (HTTP 404)."
                error.errorCode == 4003 || error.errorCode == 4006 -> tr(
                    "Ten plik nie da się odtworzyć na tym telewizorze (dekoder).",
                    "This file cannot be decoded on this TV."
                )
                else -> error.message ?: "Błąd odtwarzania streamu."
            }
        }
    }
}
