/*
 * Holds the text track cue that an enter event reports, next to the type and date that EventImpl
 * keeps.
 */
package com.valsafen.android.internal.cueevent

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.texttrack.texttrackcue.EnterEvent
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class CueEnterEvent(type: EventType<EnterEvent>, date: Date, private val cue: TextTrackCue) :
    EventImpl<EnterEvent>(type, date), EnterEvent {
    /**
     * Returns the cue given to the constructor, unchanged.
     */
    override fun getCue(): TextTrackCue = cue
}
