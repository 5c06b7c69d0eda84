/*
 * An ImaAdEvent that also carries the IMA AdError, which may be null. Type, date, ad and ad data
 * pass unchanged to the base class.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.AdError
import com.valsafen.android.api.ads.ima.GoogleImaAdErrorEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import java.util.Date

class ImaAdErrorEvent(
    type: GoogleImaAdEventType,
    date: Date,
    ad: ImaAd?,
    adData: Map<String, String>?,
    override val adError: AdError?
) : ImaAdEvent(type, date, ad, adData), GoogleImaAdErrorEvent
