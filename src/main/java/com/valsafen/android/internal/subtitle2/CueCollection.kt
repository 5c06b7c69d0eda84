package com.valsafen.android.internal.subtitle2

import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Adds to the set every cue of the track whose time range overlaps [from, to].
 */
internal fun TextTrackImpl.collectCuesBetween(from: Duration, to: Duration, into: MutableSet<BaseCue>) {
    for (cue in cues.asList()) {
        if (cue.startTime.seconds <= to && cue.endTime.seconds >= from) {
            into.add(cue)
        }
    }
}
