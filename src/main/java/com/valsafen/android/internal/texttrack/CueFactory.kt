/*
 * Picks the cue wrapper for a bridge cue from its track type string.
 */
package com.valsafen.android.internal.texttrack

import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.core.player.track.texttrack.DateRangeCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.cue.BaseCue

internal fun createCue(bridge: TextTrackCueBridge) : BaseCue {
    val type = bridge.trackType
    // The DATERANGE branch casts the bridge, which throws a ClassCastException if it is not a
    // DateRangeCueBridge; any unmatched type becomes a plain TextTrackCueImpl.
    return if (type == TextTrackType.DATERANGE.type)
        DateRangeCueImpl(bridge as DateRangeCueBridge)
    else if (type == TextTrackType.ID3.type)
        ID3CueImpl(bridge)
    else
        TextTrackCueImpl(bridge)
}
