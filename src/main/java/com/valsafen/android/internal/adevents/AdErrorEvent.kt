/*
 * An AD_ERROR event with the failing ad and an error text, both nullable, while EventImpl keeps
 * the type and date.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.event.EventImpl
import java.util.Date

class AdErrorEvent(date: Date, private val ad: Ad?, private val error: String?) :
    EventImpl<com.valsafen.android.api.event.ads.AdErrorEvent>(AdsEventTypes.AD_ERROR, date), com.valsafen.android.api.event.ads.AdErrorEvent {
    override fun getAd(): Ad? = ad

    /**
     * The error is a plain string, not an error code.
     */
    override fun getError(): String? = error
}
