package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.player.track.texttrack.TextTrackMode

/**
 * A snapshot of track states at some instant.
 */
data class PlayerTracksState(
    val enabledVideoTrackId: String?,
    val videoTargetQualities: List<String>?,
    val enabledAudioTrackId: String?,
    val textTrackModes: Map<String, TextTrackMode>
)
