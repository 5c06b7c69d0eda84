/*
 * A fixed record of an event type, its timestamp, the optional ad and optional ad data. The class
 * is open so the error event can extend it.
 */
package com.valsafen.android.internal.ads.ima

import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import java.util.Date

open class ImaAdEvent(
    private val type: GoogleImaAdEventType,
    private val date: Date,
    override val ad: ImaAd?,
    override val adData: Map<String, String>?
) : GoogleImaAdEvent {
    override fun getType(): GoogleImaAdEventType = type

    override fun getDate(): Date = date
}
