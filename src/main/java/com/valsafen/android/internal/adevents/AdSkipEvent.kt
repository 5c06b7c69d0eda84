/*
 * An AD_SKIP event for a nullable ad, implemented against the same-named api interface, which is
 * written in full.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdSkipEvent(date: Date, private val ad: Ad?) :
    EventImpl<com.valsafen.android.api.event.ads.AdSkipEvent>(AdsEventTypes.AD_SKIP, date), com.valsafen.android.api.event.ads.AdSkipEvent {
    override fun getAd(): Ad? = ad
}
