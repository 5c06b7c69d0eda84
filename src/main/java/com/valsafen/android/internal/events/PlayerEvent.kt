package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

/**
 * Shared parent for player events; it passes the event type and date to EventImpl.
 */
internal abstract class PlayerEvent<E : com.valsafen.android.api.event.player.PlayerEvent<E>>(
    type: EventType<E>, date: Date
) : EventImpl<E>(type, date)
