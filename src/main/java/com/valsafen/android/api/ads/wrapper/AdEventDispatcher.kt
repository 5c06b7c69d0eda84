package com.valsafen.android.api.ads.wrapper

import com.google.ads.interactivemedia.v3.api.AdError
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdEvent

/**
 * Takes listeners per ad event type and hands them the ad or ad break of each event, with its ad
 * data and the IMA error, if any.
 */
interface AdEventDispatcher {
    fun <T : AdEvent<*>> addEventListener(eventType: EventType<T>, eventListener: AdEventListener)

    fun <T : AdEvent<*>> removeEventListener(eventType: EventType<T>, eventListener: AdEventListener)

    fun <T : AdEvent<*>> dispatchAdEvent(type: EventType<T>, ad: Ad?, adData: Map<String, String>?, adError: AdError?)

    fun <T : AdEvent<*>> dispatchAdBreakEvent(
        type: EventType<T>,
        adBreak: AdBreak?,
        adData: Map<String, String>?,
        adError: AdError?
    )
}
