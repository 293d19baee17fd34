/*
 * Plays one item of a list (a live channel, a movie or an episode) in an ExoPlayer drawn on a
 * SurfaceView, with an overlay for name, position, format, errors and a resume prompt, and a side
 * panel of audio or subtitle tracks. State remembered with the current channel as its key (format,
 * attempt, error, stored progress, prompt, pause) starts over whenever the index moves to another
 * item. The player is built again whenever the playback URL or the active format changes. Three
 * DisposableEffects keyed on each player instance keep the screen on, attach a PlaybackListener
 * that shares the error, prompt, pause, format and overlay states, and pass those states with the
 * close callback and a runner of player actions to MainActivityLambda28.
 */
package com.welvelia.tv

import android.view.SurfaceView
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Text
import java.util.Locale

/**
 * The full-screen player for [start] within [playlist]: live channels switch format once on a
 * failure (PlaybackListener), movies and episodes may resume where they stopped and save their
 * progress when the player goes. [onClose] gets the channel that played last.
 */
@Composable
internal fun PlayerScreen(
    config: IptvConfig,
    start: LiveStreamDto,
    playlist: List<LiveStreamDto>,
    progressStore: VodProgressStore,
    onClose: (LiveStreamDto) -> Unit,
    onSaveVodProgress: (VodProgressDto) -> Unit,
) {
    val context = LocalContext.current
    // An empty playlist becomes a one-item list of start, so the index and the "n / size" text
    // never work on an empty list.
    val list = remember { mutableStateOf(playlist.ifEmpty { listOf(start) }) }
    // indexOfFirst gives -1 when start is not in the list, and coerceAtLeast(0) then opens the
    // first item instead. For example, start id 9 with a list of ids [5, 7] plays 5.
    val index = remember { mutableStateOf(list.value.indexOfFirst { it.streamId == start.streamId }.coerceAtLeast(0)) }
    // If index is ever outside the list, getOrElse falls back to start.
    val channel = list.value.getOrElse(index.value) { start }
    // Keyed on channel, so every new item begins again with the configured format, and a format
    // switch made for one failing channel does not carry over.
    val activeFormat = remember(channel) { mutableStateOf(config.streamFormat) }
    val attempt = remember(channel) { mutableStateOf(0) }
    val playbackError = remember(channel) { mutableStateOf("") }
    // Only movies and episodes look up saved progress, by vodProgressKey, in this profile's local
    // store. Live channels get null.
    val stored = remember(channel) {
        if (channel.isVod || channel.isEpisode) {
            progressStore.loadLocal(config.profileId).firstOrNull { it.key == vodProgressKey(channel) }
        } else {
            null
        }
    }
    // A null entry gives false, so the prompt shows only when progress exists and shouldAskResume
    // agrees.
    val resumePrompt = remember(channel) { mutableStateOf(stored?.shouldAskResume() == true) }
    val resumeSeconds = remember(channel) { mutableStateOf(stored?.positionSeconds ?: 0.0) }
    // Starts paused while the prompt is up, matching playWhenReady below.
    val isPaused = remember(channel) { mutableStateOf(resumePrompt.value) }
    // These four are not keyed on channel, so overlay visibility and the track picker survive a
    // channel switch.
    val showOverlay = remember { mutableStateOf(true) }
    val trackPicker = remember { mutableStateOf<Int?>(null) }
    val pickerIndex = remember { mutableStateOf(0) }
    val trackOptions = remember { mutableStateOf(emptyList<PlayerTrackOption>()) }
    val url = config.playbackUrl(channel, activeFormat.value)
    // Keyed on url and format. A change builds a new instance, and because the effects below are
    // keyed on the instance, their dispose results run for the old one before they start again for
    // the new one.
    val player = remember(url, activeFormat.value) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            // With a pending prompt the player prepares but waits, so nothing plays until the
            // prompt is answered.
            playWhenReady = !resumePrompt.value
            prepare()
        }
    }
    // The screen-on flag is added only when the context is a MainActivity. The returned result
    // gets that activity, the player, the channel and the save callback.
    DisposableEffect(player) {
        (context as? MainActivity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        PlayerDisposeResult(context as? MainActivity, player, channel, onSaveVodProgress)
    }
    DisposableEffect(player) {
        // The listener shares the same state holders the overlay reads, so its changes to error,
        // prompt, pause or format redraw this screen. A format change also rebuilds the player.
        val listener = PlaybackListener(
            player, playbackError, resumePrompt, isPaused, channel, url, activeFormat, attempt, showOverlay,
        )
        player.addListener(listener)
        // Receives the same player and listener that were just joined.
        ListenerDisposeResult(player, listener)
    }
    DisposableEffect(player) {
        // The first two flags are "is live" and "has more than one item". The last argument runs
        // an action on this player, cast unchecked to (ExoPlayer) -> Unit.
        MainActivityLambda28(
            !channel.isVod && !channel.isEpisode, list.value.size > 1, showOverlay.erased(), resumePrompt.erased(),
            trackPicker.erased(), pickerIndex.erased(), playbackError.erased(), { onClose(channel) }, index.erased(), isPaused.erased(),
            trackOptions.erased(), resumeSeconds.erased(), list.erased(),
            { action -> @Suppress("UNCHECKED_CAST") (action as (ExoPlayer) -> Unit)(player) },
        ).invoke(this)!!
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // update binds the surface to the current player on each recomposition, so a rebuilt
        // player draws on the same SurfaceView.
        AndroidView(
            factory = { SurfaceView(it) },
            update = { player.setVideoSurfaceView(it) },
            modifier = Modifier.fillMaxSize(),
        )
        // An error or a pending resume prompt keeps the overlay up even when showOverlay is false.
        if (showOverlay.value || playbackError.value.isNotBlank() || resumePrompt.value) {
            Column(Modifier.align(Alignment.BottomStart).background(Brand.bg.copy(alpha = 0.8f)).padding(24.dp)) {
                Text(channel.displayName, color = Brand.text, fontSize = 24.sp)
                // The position is 1-based: index 3 of 5 items shows "4 / 5". A blank format shows
                // as "auto".
                Text(
                    "${index.value + 1} / ${list.value.size}  ·  ${activeFormat.value.ifBlank { "auto" }}" +
                        if (isPaused.value) "  ·  ⏸" else "",
                    color = Brand.muted,
                    fontSize = 14.sp,
                )
                if (playbackError.value.isNotBlank()) Text(playbackError.value, color = Brand.danger, fontSize = 18.sp)
                if (resumePrompt.value) {
                    Text(
                        tr("Wznowić od ", "Resume from ") + formatResume(resumeSeconds.value) +
                            tr("?  OK: wznów  ·  ◀: od początku", "?  OK: resume  ·  ◀: start over"),
                        color = Brand.cyan,
                        fontSize = 18.sp,
                    )
                }
                Text(
                    tr("▲▼ kanał · OK info · A audio · S napisy · BACK zamknij", "▲▼ channel · OK info · A audio · S subtitles · BACK close"),
                    color = Brand.muted,
                    fontSize = 12.sp,
                )
            }
        }
        // Shown only while trackPicker holds a track type. The audio type gets "Audio" and any
        // other type gets "Subtitles".
        trackPicker.value?.let { type ->
            Column(Modifier.align(Alignment.CenterEnd).background(Brand.surface).padding(16.dp)) {
                Text(if (type == C.TRACK_TYPE_AUDIO) tr("Audio", "Audio") else tr("Napisy", "Subtitles"), color = Brand.accent, fontSize = 18.sp)
                if (trackOptions.value.isEmpty()) Text(tr("Brak ścieżek", "No tracks"), color = Brand.muted)
                // The row at pickerIndex is highlighted in cyan, and ✓ marks the track the player
                // has selected.
                trackOptions.value.forEachIndexed { i, option ->
                    Text(
                        (if (option.selected) "✓ " else "   ") + option.label,
                        color = if (i == pickerIndex.value) Brand.cyan else Brand.text,
                        fontSize = 16.sp,
                    )
                }
            }
        }
    }
}

/**
 * Drops the fraction and prints h:mm:ss with Locale.ROOT digits. For example, 3725.9 becomes 3725,
 * giving 1, 62 % 60 = 2 and 5, so "1:02:05".
 */
private fun formatResume(seconds: Double): String {
    val total = seconds.toLong()
    return String.format(Locale.ROOT, "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60)
}
