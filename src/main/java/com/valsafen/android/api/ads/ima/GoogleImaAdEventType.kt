/*
 * IMA ad event types as player event types. Each constant reports its own enum name as its event
 * name.
 */
package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.event.EventType

/**
 * The types of [GoogleImaAdEvent], one for each IMA event type and for an ad error.
 */
enum class GoogleImaAdEventType : EventType<GoogleImaAdEvent> {
    AD_BREAK_ENDED,
    AD_BREAK_FETCH_ERROR,
    AD_BREAK_READY,
    AD_BREAK_STARTED,
    AD_BUFFERING,
    AD_ERROR,
    AD_PERIOD_ENDED,
    AD_PERIOD_STARTED,
    AD_PROGRESS,
    ALL_ADS_COMPLETED,
    CLICKED,
    COMPLETED,
    CONTENT_PAUSE_REQUESTED,
    CONTENT_RESUME_REQUESTED,
    CUEPOINTS_CHANGED,
    FIRST_QUARTILE,
    ICON_FALLBACK_IMAGE_CLOSED,
    ICON_TAPPED,
    LOADED,
    LOG,
    MIDPOINT,
    PAUSE_AD_READY,
    PAUSED,
    RESUMED,
    SKIPPABLE_STATE_CHANGED,
    SKIPPED,
    STARTED,
    TAPPED,
    THIRD_QUARTILE;

    /**
     * The event name is the constant's identifier: AD_PROGRESS gives "AD_PROGRESS", so renaming a
     * constant changes the name it reports.
     */
    override fun getName(): String = name
}
