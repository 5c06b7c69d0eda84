package com.valsafen.android.api.ads.wrapper

import com.google.ads.interactivemedia.v3.api.AdError
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.EventType

/**
 * Receives the ad events of an [AdEventDispatcher]: about an ad or about an ad break.
 */
interface AdEventListener {
    fun onAdEvent(type: EventType<*>, ad: Ad?, adData: Map<String, String>?, adError: AdError?)

    fun onAdBreakEvent(type: EventType<*>, adBreak: AdBreak?, adData: Map<String, String>?, adError: AdError?)
}
