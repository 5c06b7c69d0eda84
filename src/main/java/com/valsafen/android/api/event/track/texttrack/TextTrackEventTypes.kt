/*
 * Event type constants for a text track's cue additions, removals, updates, entries, exits, mode
 * and active-cue changes.
 */
package com.valsafen.android.api.event.track.texttrack

import com.valsafen.android.api.event.EventType

/**
 * The types of the events of a text track.
 */
object TextTrackEventTypes {
    @JvmField val ADDCUE: EventType<AddCueEvent> = EventType { "addcue" }
    /**
     * Same name change as the media track objects, typed here with the text track ChangeEvent.
     */
    @JvmField val CHANGE: EventType<ChangeEvent> = EventType { "change" }
    @JvmField val CUECHANGE: EventType<CueChangeEvent> = EventType { "cuechange" }
    @JvmField val ENTERCUE: EventType<EnterCueEvent> = EventType { "entercue" }
    @JvmField val EXITCUE: EventType<ExitCueEvent> = EventType { "exitcue" }
    @JvmField val REMOVECUE: EventType<RemoveCueEvent> = EventType { "removecue" }
    @JvmField val UPDATECUE: EventType<UpdateCueEvent> = EventType { "updatecue" }
}
