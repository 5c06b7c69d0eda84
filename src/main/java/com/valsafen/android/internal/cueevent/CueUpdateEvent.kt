/*
 * Holds the text track cue that an update event reports, next to the type and date that EventImpl
 * keeps.
 */
package com.valsafen.android.internal.cueevent

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.texttrack.texttrackcue.UpdateEvent
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class CueUpdateEvent(type: EventType<UpdateEvent>, date: Date, private val cue: TextTrackCue) :
    EventImpl<UpdateEvent>(type, date), UpdateEvent {
    /**
     * Returns the cue given to the constructor, unchanged.
     */
    override fun getCue(): TextTrackCue = cue
}
