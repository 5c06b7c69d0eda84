package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.AdError

/**
 * An error event of the Google IMA integration, with the IMA error.
 */
interface GoogleImaAdErrorEvent : GoogleImaAdEvent {
    val adError: AdError?
}
