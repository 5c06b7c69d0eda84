/*
 * An AD_FIRST_QUARTILE event for a nullable ad at a date. It implements the same-named api
 * interface by its full name, and getAd returns the stored ad.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdFirstQuartileEvent(date: Date, private val ad: Ad?) :
    EventImpl<com.valsafen.android.api.event.ads.AdFirstQuartileEvent>(AdsEventTypes.AD_FIRST_QUARTILE, date), com.valsafen.android.api.event.ads.AdFirstQuartileEvent {
    override fun getAd(): Ad? = ad
}
