package com.welvelia.tv

import androidx.media3.common.PlaybackException
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.datasource.HttpDataSource

/** The HTTP status behind a playback failure, or null when it was not an HTTP answer. */
fun PlaybackException.playbackHttpStatus(): Int? =
    generateSequence<Throwable>(this) { it.cause }
        .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
        .firstOrNull()
        ?.responseCode

/** A stream address fit for a log: the user name and password of the path or query become "***". */
fun String.redactStreamUrl(): String =
    replace(Regex("/(live|movie|series)/[^/]+/[^/]+/"), "/$1/***/***/")
        .replace(Regex("([?&](username|password)=)[^&]*"), "$1***")

/** The tracks of [type] that the player can play, for the track picker. */
internal fun playerTrackOptions(player: ExoPlayer, type: Int): List<PlayerTrackOption> =
    player.currentTracks.groups.filter { it.type == type }.flatMap { group ->
        (0 until group.length).filter { group.isTrackSupported(it) }.map { i ->
            val format = group.getTrackFormat(i)
            PlayerTrackOption(type, group, i, format.label ?: format.language ?: "#${i + 1}", group.isTrackSelected(i))
        }
    }

internal fun selectPlayerTrack(player: ExoPlayer, option: PlayerTrackOption) {
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setTrackTypeDisabled(option.type, false)
        .setOverrideForType(TrackSelectionOverride(option.group.mediaTrackGroup, option.index))
        .build()
}
