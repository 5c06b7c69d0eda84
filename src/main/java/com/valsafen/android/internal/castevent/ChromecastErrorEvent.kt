package com.valsafen.android.internal.castevent

import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.chromecast.ErrorEvent
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class ChromecastErrorEvent(type: EventType<ErrorEvent>, date: Date, private val error: CastError) :
    EventImpl<ErrorEvent>(type, date), ErrorEvent {
    override fun getError(): CastError = error
}
