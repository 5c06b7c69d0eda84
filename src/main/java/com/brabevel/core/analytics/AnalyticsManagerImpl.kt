/*
 * Forwards analytics events from the SDK to native code through JNI, passing the `cppSharedPtr`
 * handle as the first argument of every native call. Every `add…Event` method queues its native
 * call on a `PointrExecutor` task, so the caller gets control back without waiting for native
 * work. `getSessionCount`, `getTotalMapUseTimeSeconds` and `setMapUseTimerActive` instead call
 * native code directly on the caller's thread. Before the native call, values are flattened:
 * nullable identifiers become a fixed identifier string, a missing level becomes
 * `PositioningTypes.INVALID_INTEGER`, an `ErrorCause` becomes a "category.code" string, and enums
 * become their `type` ints. The companion object loads the native library when the class is first
 * initialised, which must happen before any `external` function can be invoked.
 */
package com.brabevel.core.analytics

import android.os.SystemClock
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
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.model.Route

class AnalyticsManagerImpl(
    private val cppSharedPtr: CppSharedPtr
) : AnalyticsManager {

    /**
     * Background executor that runs the native event calls for every `add…Event` method; the
     * getters and the timer switch bypass it.
     */
    private val executor = PointrExecutor("AnalyticsManagerImpl")

    /**
     * Minimum gap in milliseconds between two accepted `addSDKUseEvent` calls.
     */
    private val sdkUseIntervalMs = 1000L
    /**
     * Starts two intervals in the past so the first call always passes the throttle, even right
     * after boot: with `now` = 500, 500 - (-2000) = 2500, which is not below 1000.
     */
    private var lastSdkUseTime = -2 * sdkUseIntervalMs

    override fun addBannerDismissedEvent(appName: String) = executor.runOnBackground {
        addBannerDismissedEvent0(
            cppSharedPtr,
            appName
        )
    }

    override fun addBannerTappedEvent(appName: String) = executor.runOnBackground {
        addBannerTappedEvent0(
            cppSharedPtr,
            appName
        )
    }

    /**
     * A building-level display event has no level, so `INVALID_INTEGER` is sent with no POI
     * handle.
     */
    override fun addDisplayMapEvent(building: Building) = executor.runOnBackground {
        addDisplayMapEvent0(
            cppSharedPtr,
            building.site.identifier,
            building.identifier,
            PositioningTypes.INVALID_INTEGER,
            null
        )
    }

    override fun addDisplayMapEvent(level: Level) = executor.runOnBackground {
        addDisplayMapEvent0(
            cppSharedPtr,
            level.building.site.identifier,
            level.building.identifier,
            level.index,
            null
        )
    }

    /**
     * A site-level display event sends a fixed building identifier string and `INVALID_INTEGER`
     * for the level.
     */
    override fun addDisplayMapEvent(site: Site) = executor.runOnBackground {
        addDisplayMapEvent0(
            cppSharedPtr,
            site.identifier,
            "00000000-0000-0000-0000-000000000000",
            PositioningTypes.INVALID_INTEGER,
            null
        )
    }

    /**
     * The POI's position must have a site, building and level set; if any is null, `!!` throws
     * inside the background task rather than in the caller. The POI's own native handle is passed
     * as well.
     */
    override fun addDisplayMapEvent(poi: Poi) = executor.runOnBackground {
        addDisplayMapEvent0(
            cppSharedPtr,
            poi.position.site!!.identifier,
            poi.position.building!!.identifier,
            poi.position.level!!.index,
            poi.cppSharedPtr
        )
    }

    override fun addMapInteractionEvent(
        sid: String?,
        bid: String?,
        level: Int?
    ) = executor.runOnBackground {
        // Null arguments are replaced rather than passed through, because the native signature
        // takes non-null values: `(null, "b1", null)` is sent as the fixed identifier string, "b1"
        // and `INVALID_INTEGER`.
        addMapInteractionEvent0(
            cppSharedPtr,
            sid ?: "00000000-0000-0000-0000-000000000000",
            bid ?: "00000000-0000-0000-0000-000000000000",
            level ?: PositioningTypes.INVALID_INTEGER
        )
    }

    override fun addPoiInteractionEvent(
        poi: Poi,
        action: PTRPoiInteractionEventAction,
        origin: PTRPoiEventOrigin
    ) = executor.runOnBackground {
        addPoiInteractionEvent0(
            cppSharedPtr,
            poi.cppSharedPtr,
            action.type,
            origin.type
        )
    }

    override fun addQuickAccessEvent(
        actionStatus: PTRAnalyticsEventQuickAccessActionStatus,
        category: String,
        resultCount: Int
    ) = executor.runOnBackground {
        addQuickAccessEvent0(
            cppSharedPtr,
            actionStatus.type,
            category,
            resultCount
        )
    }

    override fun addRateExperienceDismissedEvent() = executor.runOnBackground {
        addRateExperienceDismissedEvent0(cppSharedPtr)
    }

    override fun addRateExperienceEvent(rating: Int, feedback: String) = executor.runOnBackground {
        addRateExperienceEvent0(
            cppSharedPtr,
            rating,
            feedback
        )
    }

    override fun addRateExperienceShownEvent() = executor.runOnBackground {
        addRateExperienceShownEvent0(cppSharedPtr)
    }

    /**
     * Throttles on the caller's thread before anything is queued, so a rejected call never reaches
     * native code.
     */
    override fun addSDKUseEvent() {
        // Report SDK use at most once per interval
        val now = SystemClock.elapsedRealtime()
        // Calls at 5000 ms and 5400 ms: the second gives 400 < 1000 and is dropped; a call at 6000
        // ms gives 1000 and is accepted.
        if ((now - lastSdkUseTime) < sdkUseIntervalMs) {
            return
        }
        // The timestamp updates only on accepted calls, so a stream of calls every 400 ms still
        // reports once every 1200 ms.
        lastSdkUseTime = now
        executor.runOnBackground {
            addSDKUseEvent0(cppSharedPtr)
        }
    }

    override fun addStaticWayfindingEvent(
        errorCause: ErrorCause?,
        startLocation: PositionAware?,
        destinationLocation: PositionAware?,
        route: Route?
    ) = executor.runOnBackground {
        // Builds the error string as `categoryCode` and `errorCode` joined by a dot, for example
        // category 3 and code 12 give "3.12". The string is empty when there is no cause.
        val errorCode = if (errorCause == null) {
            ""
        } else {
            "${errorCause.errorCategory.categoryCode}.${errorCause.errorCode}"
        }
        addStaticWayfindingEvent0(
            cppSharedPtr,
            errorCode,
            startLocation?.cppSharedPtr,
            destinationLocation?.cppSharedPtr,
            route?.cppSharedPtr
        )
    }

    override fun addMarkMyCarEvent(
        actionStatus: PTRAnalyticsEventMarkMyCarActionStatus,
        carPosition: PositionAware?
    ) = executor.runOnBackground {
        // `carPosition` may be null, in which case no position handle is passed.
        addMarkMyCarEvent0(
            cppSharedPtr,
            actionStatus.type,
            carPosition?.cppSharedPtr
        )
    }

    override fun addGetDirectionsEvent(
        errorCause: ErrorCause?,
        startLocation: PositionAware?,
        destinationLocation: PositionAware?,
        route: Route?
    ) = executor.runOnBackground {
        // The same "category.code" flattening as in `addStaticWayfindingEvent`.
        val errorCode = if (errorCause == null) {
            ""
        } else {
            "${errorCause.errorCategory.categoryCode}.${errorCause.errorCode}"
        }
        addGetDirectionsEvent0(
            cppSharedPtr,
            errorCode,
            startLocation?.cppSharedPtr,
            destinationLocation?.cppSharedPtr,
            route?.cppSharedPtr
        )
    }

    override fun addRouteSessionFailedToInitialise(
        errorCause: ErrorCause?,
        startLocation: PositionAware?,
        destinationLocation: PositionAware?
    ) = executor.runOnBackground {
        // The same error-string format as the other wayfinding events; there is no route here
        // because the session never started.
        val errorCode = if (errorCause == null) {
            ""
        } else {
            "${errorCause.errorCategory.categoryCode}.${errorCause.errorCode}"
        }
        addRouteSessionFailedToInitialise0(
            cppSharedPtr,
            errorCode,
            startLocation?.cppSharedPtr,
            destinationLocation?.cppSharedPtr
        )
    }

    override fun addWayfindingProgressUpdateEvent(progress: Float) = executor.runOnBackground {
        addWayfindingProgressUpdateEvent0(cppSharedPtr, progress)
    }

    /**
     * Runs synchronously on the caller's thread and returns whatever the native side reports.
     */
    override fun getSessionCount(): Int {
        return getSessionCount0(cppSharedPtr)
    }

    override fun getTotalMapUseTimeSeconds(): Int {
        return getTotalMapUseTimeSeconds0(cppSharedPtr)
    }

    /**
     * Not queued on the executor, so the timer switches in the caller's order and at once.
     */
    override fun setMapUseTimerActive(isActive: Boolean) {
        setMapUseTimerActive0(cppSharedPtr, isActive)
    }

    /**
     * The native counterparts are bound by JNI naming; they need the library loaded in the
     * companion object.
     */
    private external fun addBannerDismissedEvent0(
        cppSharedPtr: CppSharedPtr,
        appName: String
    )

    private external fun addBannerTappedEvent0(
        cppSharedPtr: CppSharedPtr,
        appName: String
    )

    /**
     * `poi` is null for site, building and level display events and set only for the POI overload.
     */
    private external fun addDisplayMapEvent0(
        cppSharedPtr: CppSharedPtr,
        sid: String,
        bid: String,
        level: Int,
        poi: CppSharedPtr?
    )

    private external fun addGetDirectionsEvent0(
        cppSharedPtr: CppSharedPtr,
        error: String,
        startPoi: CppSharedPtr?,
        destinationPoi: CppSharedPtr?,
        path: CppSharedPtr?
    )

    private external fun addMapInteractionEvent0(
        cppSharedPtr: CppSharedPtr,
        sid: String,
        bid: String,
        level: Int
    )

    private external fun addMarkMyCarEvent0(
        cppSharedPtr: CppSharedPtr,
        actionStatus: Int,
        carPosition: CppSharedPtr?
    )

    private external fun addPoiInteractionEvent0(
        cppSharedPtr: CppSharedPtr,
        poi: CppSharedPtr,
        action: Int,
        origin: Int
    )

    private external fun addQuickAccessEvent0(
        cppSharedPtr: CppSharedPtr,
        actionStatus: Int,
        category: String,
        resultCount: Int
    )

    private external fun addRateExperienceDismissedEvent0(
        cppSharedPtr: CppSharedPtr
    )

    private external fun addRateExperienceEvent0(
        cppSharedPtr: CppSharedPtr,
        rating: Int,
        feedback: String
    )

    private external fun addRateExperienceShownEvent0(
        cppSharedPtr: CppSharedPtr
    )

    private external fun addRouteSessionFailedToInitialise0(
        cppSharedPtr: CppSharedPtr,
        error: String,
        startLocation: CppSharedPtr?,
        destinationLocation: CppSharedPtr?
    )

    private external fun addSDKUseEvent0(
        cppSharedPtr: CppSharedPtr
    )

    private external fun addStaticWayfindingEvent0(
        cppSharedPtr: CppSharedPtr,
        error: String,
        startLocation: CppSharedPtr?,
        destinationLocation: CppSharedPtr?,
        path: CppSharedPtr?
    )

    private external fun addWayfindingProgressUpdateEvent0(
        cppSharedPtr: CppSharedPtr,
        progress: Float
    )

    private external fun getSessionCount0(cppSharedPtr: CppSharedPtr): Int

    private external fun getTotalMapUseTimeSeconds0(cppSharedPtr: CppSharedPtr): Int

    private external fun setMapUseTimerActive0(cppSharedPtr: CppSharedPtr, isActive: Boolean)

    companion object {
        init {
            // Runs once, when the class is first initialised, so the native library is loaded
            // before any instance can call an `external` method.
            Pointr.loadLibrary()
        }
    }
}
