/*
 * Implements the api's AdBreakBeginEvent under the same simple name, so that supertype is written
 * fully qualified. It reports AD_BREAK_BEGIN with its date and nullable ad break.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdBreakBeginEvent(date: Date, private val adBreak: AdBreak?) :
    EventImpl<com.valsafen.android.api.event.ads.AdBreakBeginEvent>(AdsEventTypes.AD_BREAK_BEGIN, date), com.valsafen.android.api.event.ads.AdBreakBeginEvent {
    override fun getAdBreak(): AdBreak? = adBreak
}
