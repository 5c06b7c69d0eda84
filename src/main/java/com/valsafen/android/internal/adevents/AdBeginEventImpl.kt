/*
 * An AD_BEGIN event: EventImpl keeps the type and date, and getAd hands back the nullable ad given
 * to the constructor.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.event.ads.AdBeginEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdBeginEventImpl(date: Date, private val ad: Ad?) :
    EventImpl<AdBeginEvent>(AdsEventTypes.AD_BEGIN, date), AdBeginEvent {
    override fun getAd(): Ad? = ad
}
