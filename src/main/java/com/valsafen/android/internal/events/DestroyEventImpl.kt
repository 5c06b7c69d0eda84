/*
 * A player event with no data of its own, only the type and date that PlayerEvent keeps.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.DestroyEvent
import java.util.Date

internal class DestroyEventImpl(
    type: EventType<DestroyEvent>, date: Date
) : PlayerEvent<DestroyEvent>(type, date), DestroyEvent {}
