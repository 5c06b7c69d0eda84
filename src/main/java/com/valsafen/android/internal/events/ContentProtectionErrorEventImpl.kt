/*
 * Carries the content protection failure a player reports, which getErrorObject returns as given,
 * while PlayerEvent keeps the type and date that the caller supplies.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.error.ContentProtectionException
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.ContentProtectionErrorEvent
import java.util.Date

internal class ContentProtectionErrorEventImpl(
    type: EventType<ContentProtectionErrorEvent>, date: Date, private val errorObject: ContentProtectionException
) : PlayerEvent<ContentProtectionErrorEvent>(type, date), ContentProtectionErrorEvent {
    override fun getErrorObject(): ContentProtectionException = errorObject
}
