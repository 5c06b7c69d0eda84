/*
 * Event type constants a single cue reports; its update name also appears in QualityEventTypes.
 */
package com.valsafen.android.api.event.track.texttrack.texttrackcue

import com.valsafen.android.api.event.EventType

/**
 * The types of [TextTrackCueEvent].
 */
object TextTrackCueEventTypes {
    @JvmField val ENTER: EventType<EnterEvent> = EventType { "enter" }
    @JvmField val EXIT: EventType<ExitEvent> = EventType { "exit" }
    @JvmField val UPDATE: EventType<UpdateEvent> = EventType { "update" }
}
