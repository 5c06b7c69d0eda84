package com.valsafen.android.api.player.track

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventDispatcher

/**
 * A track of the media (audio, video or text), with its identity and the events it dispatches.
 */
interface Track : EventDispatcher<Event<*>> {
    val id: String?
    val uid: Int
    val label: String?
    val kind: String?
    val language: String?
}
