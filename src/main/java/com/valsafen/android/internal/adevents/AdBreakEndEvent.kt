/*
 * The AD_BREAK_END event. It has the same simple name as the api interface it implements, so that
 * interface is written fully qualified, and getAdBreak may return null.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdBreakEndEvent(date: Date, private val adBreak: AdBreak?) :
    EventImpl<com.valsafen.android.api.event.ads.AdBreakEndEvent>(AdsEventTypes.AD_BREAK_END, date), com.valsafen.android.api.event.ads.AdBreakEndEvent {
    override fun getAdBreak(): AdBreak? = adBreak
}
