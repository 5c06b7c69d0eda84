/*
 * Turns time code metadata entries into cues on a TIMECODE track provided by MetadataTrackAdapter,
 * adding one cue per entry at its presentation time.
 */
package com.valsafen.android.internal.adapter

import androidx.media3.common.C
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.metadata2.TimeCodeMetadataEntry
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds

@OptIn(UnstableApi::class)
internal class TimeCodeTrackAdapter(player: Media3ContentPlayer, trackGroup: Tracks.Group) :
    MetadataTrackAdapter<TimeCodeMetadataEntry>(
        player,
        trackGroup,
        TextTrackType.TIMECODE
    ) {

    override fun onMetadata(entry: TimeCodeMetadataEntry, presentationTime: Duration) {
        // The presentation time must be known, and check throws IllegalStateException when it
        // equals C.TIME_UNSET.
        check(presentationTime != C.TIME_UNSET.microseconds)
        val cue = TimeCodeCue(presentationTime, entry.timeCode)
        track.addCue(cue)
        // The first cue raises the ready state to LOADED, and any later state is left as it is.
        if (track.readyState < TextTrackReadyState.LOADED) {
            track.readyState = TextTrackReadyState.LOADED
        }
    }
}
