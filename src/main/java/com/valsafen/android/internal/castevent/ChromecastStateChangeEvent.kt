package com.valsafen.android.internal.castevent

import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.chromecast.StateChangeEvent
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class ChromecastStateChangeEvent(type: EventType<StateChangeEvent>, date: Date, private val state: PlayerCastState) :
    EventImpl<StateChangeEvent>(type, date), StateChangeEvent {
    override fun getState(): PlayerCastState = state
}
