/*
 * Events are stamped with the time of dispatch rather than the time IMA raised them. IMA types go
 * through the mapping table first, and a type with no mapping produces no event at all. Each error
 * produces two events, one with the IMA-specific type and one generic, both sent through the same
 * publish path.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.adevents.AdErrorEvent
import java.util.Date

/**
 * Turns IMA events and errors into player ad events and publishes them through the given
 * AdsImpl.
 */
class ImaAdEventDispatcher(private val ads: AdsImpl) {

  fun dispatchImaEvent(imaEventType: AdEvent.AdEventType,
                              ad: ImaAd?,
                              adData: Map<String, String>?) {
    // The elvis return ends the call when the type has no mapping, so nothing is published.
    dispatchTheoEvent(toTheoEventType(imaEventType) ?: return, ad, adData)
  }

  fun dispatchTheoEvent(theoEventType: GoogleImaAdEventType,
                               ad: ImaAd?,
                               adData: Map<String, String>?) {
    // A new Date is taken here, so the timestamp is when the event is dispatched.
    publish(ImaAdEvent(theoEventType, Date(), ad, adData))
  }

  fun dispatchAdErrorEvent(adError: AdError,
                                  ad: ImaAd?,
                                  adData: Map<String, String>?) {
    // Only LOAD errors become AD_BREAK_FETCH_ERROR. Every other error type becomes AD_ERROR.
    val type = if(adError.errorType == AdError.AdErrorType.LOAD) GoogleImaAdEventType.AD_BREAK_FETCH_ERROR else GoogleImaAdEventType.AD_ERROR
    publish(ImaAdErrorEvent(type, Date(), ad, adData, adError))
    // The generic error goes out after the IMA-specific one, with its own Date, and carries only
    // the error message.
    publish(AdErrorEvent(Date(), ad, adError.message))
  }

  fun publish(event: com.valsafen.android.api.event.ads.AdEvent<*>) {
    // All events from this class reach listeners only through the AdsImpl given to the
    // constructor.
    ads.dispatchEvent(event)
  }

  companion object {
    /**
     * A null result is the signal dispatchImaEvent uses to skip the event.
     */
    fun toTheoEventType(type: AdEvent.AdEventType): GoogleImaAdEventType? {
      // Every public AdEventType is mapped; the else branch takes only the IMA SDK's own internal
      // constants, which have no player event.
      return when (type) {
        // Each case maps to the player constant of the same name, so a new IMA type needs both a
        // GoogleImaAdEventType value and a case here.
        AdEvent.AdEventType.ALL_ADS_COMPLETED -> GoogleImaAdEventType.ALL_ADS_COMPLETED
        AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> GoogleImaAdEventType.AD_BREAK_FETCH_ERROR
        AdEvent.AdEventType.CLICKED -> GoogleImaAdEventType.CLICKED
        AdEvent.AdEventType.COMPLETED -> GoogleImaAdEventType.COMPLETED
        AdEvent.AdEventType.CUEPOINTS_CHANGED -> GoogleImaAdEventType.CUEPOINTS_CHANGED
        AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> GoogleImaAdEventType.CONTENT_PAUSE_REQUESTED
        AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> GoogleImaAdEventType.CONTENT_RESUME_REQUESTED
        AdEvent.AdEventType.FIRST_QUARTILE -> GoogleImaAdEventType.FIRST_QUARTILE
        AdEvent.AdEventType.LOG -> GoogleImaAdEventType.LOG
        AdEvent.AdEventType.AD_BREAK_READY -> GoogleImaAdEventType.AD_BREAK_READY
        AdEvent.AdEventType.MIDPOINT -> GoogleImaAdEventType.MIDPOINT
        AdEvent.AdEventType.PAUSE_AD_READY -> GoogleImaAdEventType.PAUSE_AD_READY
        AdEvent.AdEventType.PAUSED -> GoogleImaAdEventType.PAUSED
        AdEvent.AdEventType.RESUMED -> GoogleImaAdEventType.RESUMED
        AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED -> GoogleImaAdEventType.SKIPPABLE_STATE_CHANGED
        AdEvent.AdEventType.SKIPPED -> GoogleImaAdEventType.SKIPPED
        AdEvent.AdEventType.STARTED -> GoogleImaAdEventType.STARTED
        AdEvent.AdEventType.TAPPED -> GoogleImaAdEventType.TAPPED
        AdEvent.AdEventType.ICON_TAPPED -> GoogleImaAdEventType.ICON_TAPPED
        AdEvent.AdEventType.ICON_FALLBACK_IMAGE_CLOSED -> GoogleImaAdEventType.ICON_FALLBACK_IMAGE_CLOSED
        AdEvent.AdEventType.THIRD_QUARTILE -> GoogleImaAdEventType.THIRD_QUARTILE
        AdEvent.AdEventType.LOADED -> GoogleImaAdEventType.LOADED
        AdEvent.AdEventType.AD_PROGRESS -> GoogleImaAdEventType.AD_PROGRESS
        AdEvent.AdEventType.AD_BUFFERING -> GoogleImaAdEventType.AD_BUFFERING
        AdEvent.AdEventType.AD_BREAK_STARTED -> GoogleImaAdEventType.AD_BREAK_STARTED
        AdEvent.AdEventType.AD_BREAK_ENDED -> GoogleImaAdEventType.AD_BREAK_ENDED
        AdEvent.AdEventType.AD_PERIOD_STARTED -> GoogleImaAdEventType.AD_PERIOD_STARTED
        AdEvent.AdEventType.AD_PERIOD_ENDED -> GoogleImaAdEventType.AD_PERIOD_ENDED
        else -> null
      }
    }
  }

}
