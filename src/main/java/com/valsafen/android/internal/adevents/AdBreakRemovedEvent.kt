/*
 * A REMOVE_AD_BREAK event for a nullable ad break at a date: EventImpl holds the type and date,
 * and this class holds only the break that getAdBreak returns.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.ads.RemoveAdBreakEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdBreakRemovedEvent(date: Date, private val adBreak: AdBreak?) :
    EventImpl<RemoveAdBreakEvent>(AdsEventTypes.REMOVE_AD_BREAK, date), RemoveAdBreakEvent {
    override fun getAdBreak(): AdBreak? = adBreak
}
