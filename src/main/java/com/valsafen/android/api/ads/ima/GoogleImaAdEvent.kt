package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.event.ads.AdEvent

/**
 * An event of the Google IMA integration, with its ad and the ad data IMA gave.
 */
interface GoogleImaAdEvent : AdEvent<GoogleImaAdEvent> {
    val ad: GoogleImaAd?
    val adData: Map<String, String>?
}
