/*
 * Holds one EventType per ad event, each a lambda that supplies the event's snake_case name.
 * @JvmField exposes the constants to Java as static fields.
 */
package com.valsafen.android.api.event.ads

import com.valsafen.android.api.event.EventType

/**
 * The types of [AdEvent].
 */
object AdsEventTypes {
    /**
     * ADD_AD through AD_ERROR are typed to SingleAdEvent subtypes, whose events carry one ad.
     */
    @JvmField val ADD_AD: EventType<AddAdEvent> = EventType { "add_ad" }
    @JvmField val AD_BEGIN: EventType<AdBeginEvent> = EventType { "ad_begin" }
    @JvmField val AD_END: EventType<AdEndEvent> = EventType { "ad_end" }
    @JvmField val AD_FIRST_QUARTILE: EventType<AdFirstQuartileEvent> = EventType { "ad_first_quartile" }
    @JvmField val AD_MIDPOINT: EventType<AdMidpointEvent> = EventType { "ad_midpoint" }
    @JvmField val AD_THIRD_QUARTILE: EventType<AdThirdQuartileEvent> = EventType { "ad_third_quartile" }
    @JvmField val AD_IMPRESSION: EventType<AdImpressionEvent> = EventType { "ad_impression" }
    @JvmField val AD_LOADED: EventType<AdLoadedEvent> = EventType { "ad_loaded" }
    @JvmField val AD_SKIP: EventType<AdSkipEvent> = EventType { "ad_skip" }
    @JvmField val AD_ERROR: EventType<AdErrorEvent> = EventType { "ad_error" }
    /**
     * ADD_AD_BREAK through AD_BREAK_END are typed to AdBreakEvent subtypes, whose events carry one
     * ad break.
     */
    @JvmField val ADD_AD_BREAK: EventType<AddAdBreakEvent> = EventType { "add_ad_break" }
    @JvmField val REMOVE_AD_BREAK: EventType<RemoveAdBreakEvent> = EventType { "remove_ad_break" }
    @JvmField val AD_BREAK_CHANGE: EventType<AdBreakChangeEvent> = EventType { "ad_break_change" }
    @JvmField val AD_BREAK_BEGIN: EventType<AdBreakBeginEvent> = EventType { "ad_break_begin" }
    @JvmField val AD_BREAK_END: EventType<AdBreakEndEvent> = EventType { "ad_break_end" }
}
