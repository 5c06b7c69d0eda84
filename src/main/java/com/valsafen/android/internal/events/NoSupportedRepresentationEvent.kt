/*
 * Carries no data beyond the caller's type and date, which PlayerEvent keeps; the API interface it
 * implements is NoSupportedRepresentationFoundEvent.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.NoSupportedRepresentationFoundEvent
import java.util.Date

internal class NoSupportedRepresentationEvent(
    type: EventType<NoSupportedRepresentationFoundEvent>, date: Date
) : PlayerEvent<NoSupportedRepresentationFoundEvent>(type, date), NoSupportedRepresentationFoundEvent {}
