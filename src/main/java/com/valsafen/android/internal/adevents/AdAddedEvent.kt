/*
 * Builds the ADD_AD event for one ad at a given date: the date goes to EventImpl, and getAd
 * returns the ad, which may be null.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.event.ads.AddAdEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdAddedEvent(date: Date, private val ad: Ad?) :
    EventImpl<AddAdEvent>(AdsEventTypes.ADD_AD, date), AddAdEvent {
    override fun getAd(): Ad? = ad
}
