/*
 * An error event whose type is always PlayerEventTypes.ERROR; it carries the player's exception,
 * which getErrorObject returns unchanged.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import java.util.Date

internal class ErrorEventImpl(
    date: Date, private val errorObject: ValsaFenException
) : PlayerEvent<ErrorEvent>(PlayerEventTypes.ERROR, date), ErrorEvent {
    override fun getErrorObject(): ValsaFenException = errorObject
}
