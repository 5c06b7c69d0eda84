/*
 * Carries a nullable ad break, not an ad, as an AD_BREAK_CHANGE event implementing
 * AdBreakChangeEvent, while EventImpl keeps the type and date.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.ads.AdBreakChangeEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdRemovedEvent(date: Date, private val adBreak: AdBreak?) :
    EventImpl<AdBreakChangeEvent>(AdsEventTypes.AD_BREAK_CHANGE, date), AdBreakChangeEvent {
    override fun getAdBreak(): AdBreak? = adBreak
}
