/*
 * Shared parent of the TheoLive event classes, forwarding each event's type and timestamp to
 * EventImpl. The bound E : TheoLiveEvent<E> ties each subclass to its own event interface.
 */
package com.valsafen.android.internal.theolive3

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.internal.event.EventImpl

import java.util.Date

abstract class TheoLiveEventBase<E : TheoLiveEvent<E>> : EventImpl<E> {
    constructor(type: EventType<E>, date: Date) : super(type, date)
}
