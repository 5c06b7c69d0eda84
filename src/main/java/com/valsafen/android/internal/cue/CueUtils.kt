/*
 * Half-open range test: a cue from 1.0 to 2.0 is active at 1.0 but not at 2.0.
 */
package com.valsafen.android.internal.cue

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue

fun TextTrackCue.isActiveAt(time: Double): Boolean {
    return startTime <= time && time < endTime
}
