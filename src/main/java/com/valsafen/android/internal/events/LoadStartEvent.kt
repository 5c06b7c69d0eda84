/*
 * A load start event with no payload; the caller supplies its type and date, and PlayerEvent keeps
 * them.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import java.util.Date

internal class LoadStartEvent(
    type: EventType<com.valsafen.android.api.event.player.LoadStartEvent>, date: Date
) : PlayerEvent<com.valsafen.android.api.event.player.LoadStartEvent>(type, date), com.valsafen.android.api.event.player.LoadStartEvent {}
