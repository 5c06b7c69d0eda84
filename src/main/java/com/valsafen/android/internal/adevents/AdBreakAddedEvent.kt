/*
 * An event of type ADD_AD_BREAK carrying a nullable ad break: the type and date live in EventImpl,
 * and getAdBreak returns the stored break.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.ads.AddAdBreakEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdBreakAddedEvent(date: Date, private val adBreak: AdBreak?) :
    EventImpl<AddAdBreakEvent>(AdsEventTypes.ADD_AD_BREAK, date), AddAdBreakEvent {
    override fun getAdBreak(): AdBreak? = adBreak
}
