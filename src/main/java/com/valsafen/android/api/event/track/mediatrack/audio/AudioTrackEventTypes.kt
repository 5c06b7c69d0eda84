/*
 * Event type constants for an audio media track; each lambda returns the name, and the video track
 * object reuses these same three names with video interfaces.
 */
package com.valsafen.android.api.event.track.mediatrack.audio

import com.valsafen.android.api.event.EventType

/**
 * The types of the events of a media track.
 */
object AudioTrackEventTypes {
    @JvmField val ACTIVEQUALITYCHANGEDEVENT: EventType<ActiveQualityChangedEvent> = EventType { "activequalitychangedevent" }
    @JvmField val TARGETQUALITYCHANGEDEVENT: EventType<TargetQualityChangedEvent> = EventType { "targetqualitychangedevent" }
    @JvmField val CHANGE: EventType<ChangeEvent> = EventType { "change" }
}
