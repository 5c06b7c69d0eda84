package com.valsafen.android.api.player.track.texttrack

import com.valsafen.android.api.player.track.Track
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCueList

/**
 * A text track: subtitles, captions or metadata, with its cues.
 */
interface TextTrack : Track {
    val inBandMetadataTrackDispatchType: String?
    var readyState: TextTrackReadyState
    val type: TextTrackType
    val source: String?
    val isForced: Boolean
    val cues: TextTrackCueList
    val activeCues: TextTrackCueList
    var mode: TextTrackMode
}
