/*
 * An AD_END event carrying a nullable ad. It shares its simple name with the api interface, which
 * is therefore written fully qualified.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdEndEvent(date: Date, private val ad: Ad?) :
    EventImpl<com.valsafen.android.api.event.ads.AdEndEvent>(AdsEventTypes.AD_END, date), com.valsafen.android.api.event.ads.AdEndEvent {
    override fun getAd(): Ad? = ad
}
