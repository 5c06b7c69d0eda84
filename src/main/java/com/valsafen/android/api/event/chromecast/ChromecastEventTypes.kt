/*
 * Defines the Chromecast state change and error event types, whose names are single lowercase
 * words.
 */
package com.valsafen.android.api.event.chromecast

import com.valsafen.android.api.event.EventType

/**
 * The types of [ChromecastEvent].
 */
object ChromecastEventTypes {
    @JvmField val STATECHANGE: EventType<StateChangeEvent> = EventType { "statechange" }
    @JvmField val ERROR: EventType<ErrorEvent> = EventType { "error" }
}
