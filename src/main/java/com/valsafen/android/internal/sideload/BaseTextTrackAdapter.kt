package com.valsafen.android.internal.sideload

import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

/**
 * Links a text track to the source of its cues; destroy() detaches it.
 */
internal abstract class BaseTextTrackAdapter {
    abstract var textTrack: TextTrackImpl?

    abstract fun destroy()
}
