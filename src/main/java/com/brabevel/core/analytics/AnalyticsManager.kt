package com.brabevel.core.analytics

import com.brabevel.core.analytics.model.PTRAnalyticsEventMarkMyCarActionStatus
import com.brabevel.core.analytics.model.PTRAnalyticsEventQuickAccessActionStatus
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.analytics.model.PTRPoiInteractionEventAction
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.model.Route

/**
 * A manager that keeps track of events and calculates some statistics about the user of the map.
 */
interface AnalyticsManager {

    /**
     * Adds a new event when the user dismisses a banner.
     */
    fun addBannerDismissedEvent(appName: String)

    /**
     * Adds a new event when the user taps on a banner.
     */
    fun addBannerTappedEvent(appName: String)

    /**
     * Adds a new event of displaying the map.
     */
    fun addDisplayMapEvent(building: Building)

    /**
     * Adds a new event of displaying the map.
     */
    fun addDisplayMapEvent(level: Level)

    /**
     * Adds a new event of displaying the map.
     */
    fun addDisplayMapEvent(site: Site)

    /**
     * Adds a new event of displaying the map.
     */
    fun addDisplayMapEvent(poi: Poi)

    /**
     * Adds a new getDirections event
     */
    fun addGetDirectionsEvent(
        errorCause: ErrorCause?,
        startLocation: PositionAware?,
        destinationLocation: PositionAware?,
        route: Route?
    )

    /**
     * Adds a new mapInteraction event
     */
    fun addMapInteractionEvent(sid: String?, bid: String?, level: Int?)
    /**
     * Adds a new MarkMyCar event.
     */
    fun addMarkMyCarEvent(
        actionStatus: PTRAnalyticsEventMarkMyCarActionStatus,
        carPosition: PositionAware? = null
    )

    /**
     * Adds a new poiInteraction event
     */
    fun addPoiInteractionEvent(
        poi: Poi,
        action: PTRPoiInteractionEventAction,
        origin: PTRPoiEventOrigin
    )

    /**
     * Adds a new quickAccess event
     */
    fun addQuickAccessEvent(
        actionStatus: PTRAnalyticsEventQuickAccessActionStatus,
        category: String,
        resultCount: Int
    )

    /**
     * Adds a new event when the user dismisses the rate experience panel.
     */
    fun addRateExperienceDismissedEvent()

    /**
     * Adds a new event when the user has rated the app.
     */
    fun addRateExperienceEvent(rating: Int, feedback: String)

    /**
     * Adds a new event when the user is presented with the panel to rate the experience.
     */
    fun addRateExperienceShownEvent()

    /**
     * Adds a new SDK use event.
     */
    fun addSDKUseEvent()

    /**
     * Adds a new staticWayfinding event
     */
    fun addStaticWayfindingEvent(
        errorCause: ErrorCause?,
        startLocation: PositionAware?,
        destinationLocation: PositionAware?,
        route: Route?
    )

    /**
     * Adds a new event for a route session that failed to initialise.
     */
    fun addRouteSessionFailedToInitialise(
        errorCause: ErrorCause?,
        startLocation: PositionAware?,
        destinationLocation: PositionAware?
    )

    /**
     * Adds a new event of updating amount of progress along the directions of a wayfinding session.
     */
    fun addWayfindingProgressUpdateEvent(progress: Float)

    /**
     * Gets the number of sessions.
     * @return The number of sessions.
     */
    fun getSessionCount(): Int

    /**
     * Gets the total aggregate time the map has been in use.
     * @return Total seconds of map use.
     */
    fun getTotalMapUseTimeSeconds(): Int

    /**
     * Starts or stops the timer that records the time spent using the map.
     * @param isActive Set to true while the map is in use and false otherwise.
     */
    fun setMapUseTimerActive(isActive: Boolean)
}

/**
 * Forwards a map interaction only while a Pointr instance exists and is RUNNING. Otherwise the
 * event is dropped, not queued for later. Omitted arguments stay null and are passed through as
 * null.
 */
fun addMapInteractionEvent(
    siteInternalIdentifier: String? = null,
    buildingInternalIdentifier: String? = null,
    levelIndex: Int? = null
) {
    val pointr = Pointr.getPointr()
    // A missing instance yields a null state, which never equals RUNNING, so one check covers both
    // "not created" and "not running".
    if (pointr?.state == Pointr.State.RUNNING) {
        // Null identifiers and level go through unchanged. Substituting defaults for them is left
        // to the manager.
        pointr.analyticsManager?.addMapInteractionEvent(
            siteInternalIdentifier,
            buildingInternalIdentifier,
            levelIndex
        )
    }
}

/**
 * Reports SDK use under the same rule as addMapInteractionEvent. With no running instance the call
 * does nothing. Repeated calls are passed on as they come, and any rate limiting is up to the
 * manager.
 */
fun notifySDKUse() {
    val pointr = Pointr.getPointr()
    // Calls made before startup completes, or after shutdown, are lost, so this is safe to call at
    // any point in the lifecycle.
    if (pointr?.state == Pointr.State.RUNNING) {
        pointr.analyticsManager?.addSDKUseEvent()
    }
}
