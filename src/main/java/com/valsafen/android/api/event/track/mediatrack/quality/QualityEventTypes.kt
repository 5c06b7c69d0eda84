/*
 * Single constant for quality updates; TextTrackCueEventTypes uses the same name update.
 */
package com.valsafen.android.api.event.track.mediatrack.quality

import com.valsafen.android.api.event.EventType

/**
 * The types of [QualityEvent].
 */
object QualityEventTypes {
    @JvmField val UPDATE: EventType<QualityUpdateEvent> = EventType { "update" }
}
