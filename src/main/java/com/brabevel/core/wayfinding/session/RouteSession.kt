/*
 * Exposes a native wayfinding session to Kotlin by forwarding every property read and action to
 * JNI functions on the shared pointer cppRef. Getters are not cached, so each read returns the
 * native session's current state, route, directions and abort data, with integer codes turned into
 * enums. For each listener, the native side returns a wrapper handle at registration. The map of
 * these handles lets removeListener pass the same handle back. Native code calls the nested
 * Listener interface with state changes, routes, reroutes and live directions.
 */
package com.brabevel.core.wayfinding.session

import android.util.ArrayMap
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess
import com.brabevel.core.util.internal.orElse
import com.brabevel.core.wayfinding.WayfindingRouteInitiator
import com.brabevel.core.wayfinding.model.DirectionMessageType
import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.Route

@JniAccess(
    source = [
        "WayfindingManager.cpp",
        "RouteSessionListenerWrapper.hpp"
    ]
)
class RouteSession(internal val cppRef: CppSharedPtr) {
    companion object {
        init {
            Pointr.loadLibrary()
        }
    }

    val state: RouteSessionState
        get() = RouteSessionState.getStateFromOrdinal(getState0(cppRef))

    val initiator: WayfindingRouteInitiator
        get() = WayfindingRouteInitiator.entries[getInitiator0(cppRef)]

    val destination: PositionAware
        get() = getDestination0(cppRef)

    val source: PositionAware
        get() = getSource0(cppRef)

    val liveDirection: LiveDirection
        get() = getLiveDirection0(cppRef)

    val currentRoute: Route?
        get() = getCurrentPath0(cppRef).orElse {
            Plog.w("Current path does not exist")
            null
        }

    val failureMessage: String?
        get() = getFailureMessage0(cppRef).takeIf { !it.isNullOrEmpty() }

    val abortProgress: Float
        get() = getAbortProgress0(cppRef)

    val abortReason: RouteSessionAbortReason
        get() = RouteSessionAbortReason.entries[getAbortReason0(cppRef)]

    /**
     * Set once at construction from a single native destination read, and only when that
     * destination is a PTRFeature; it does not follow later destination changes unless it is
     * reassigned.
     */
    var destinationFeature: PTRFeature? = destination as? PTRFeature

    /**
     * Maps each registered Kotlin listener to the native wrapper handle returned at registration;
     * the synchronized methods guard it with this instance's monitor.
     */
    private val listeners = ArrayMap<Listener, CppSharedPtr>()

    fun isLevelChange(): Boolean {
        // Reads liveDirection twice, each a separate native call, and compares the message type by
        // identity against the two transition types.
        return liveDirection.messageType === DirectionMessageType.DownwardTransition ||
                liveDirection.messageType === DirectionMessageType.UpwardTransition
    }

    fun abort(
        progress: Float = -1f,
        reason: RouteSessionAbortReason = RouteSessionAbortReason.NONE
    ) {

        // An already aborted session is only logged here; there is no early return, so abort0 is
        // still called with the new values.
        if (RouteSessionState.Aborted.equals(state)) {
            Plog.v("Route session is already being aborted with progress: " + abortProgress + " and reason: " + abortReason.name)
        }

        // With the defaults, the native side receives a progress of -1 and the ordinal of NONE,
        // which is 0.
        abort0(cppRef, progress, reason.ordinal)
        Plog.v("Route session is being aborted with progress: $progress and reason: ${reason.name}")
    }

    @Synchronized
    fun addListener(listener: Listener) {
        // A listener already in the map is ignored, so native registration happens at most once
        // per listener.
        if (!listeners.contains(listener)) {
            listeners[listener] = addListener0(cppRef, listener)
        }
    }

    @Synchronized
    fun removeListener(listener: Listener) {
        // Only a listener found in the map reaches the native side, with the handle stored when it
        // was added; an unknown listener leaves everything unchanged.
        listeners.remove(listener)?.let { removeListener0(cppRef, it) }
    }

    private external fun getState0(cppObject: CppSharedPtr): Int
    private external fun getInitiator0(cppObject: CppSharedPtr): Int
    private external fun getDestination0(cppObject: CppSharedPtr): PositionAware
    private external fun getSource0(cppObject: CppSharedPtr): PositionAware
    private external fun getLiveDirection0(cppSharedPtr: CppSharedPtr): LiveDirection
    private external fun getCurrentPath0(cppObject: CppSharedPtr): Route?
    private external fun getFailureMessage0(cppObject: CppSharedPtr): String?
    private external fun getAbortProgress0(cppObject: CppSharedPtr): Float
    private external fun getAbortReason0(cppObject: CppSharedPtr): Int
    private external fun abort0(cppObject: CppSharedPtr, progress: Float, reason: Int)
    private external fun addListener0(cppObject: CppSharedPtr, listener: Listener): CppSharedPtr
    private external fun removeListener0(cppObject: CppSharedPtr, wrappedListener: CppSharedPtr)

    /**
     * The empty default bodies let an implementer override only the callbacks it needs; native
     * code invokes them through the JNI-mapped names.
     */
    interface Listener {
        @JniAccess(
            method = ["onPathSessionUpdatedState"],
            source = ["RouteSessionListenerWrapper"]
        )
        fun onRouteSessionUpdatedState(routeSession: RouteSession, sessionState: RouteSessionState) {
        }

        @JniAccess(
            method = ["onPathSessionCalculatedPath"],
            source = ["RouteSessionListenerWrapper"]
        )
        fun onRouteSessionCalculatedRoute(routeSession: RouteSession, calculatedRoute: Route) {
        }

        @JniAccess(
            method = ["onPathSessionRerouted"],
            source = ["RouteSessionListenerWrapper"]
        )
        fun onRouteSessionRerouted(routeSession: RouteSession) {
        }

        @JniAccess(
            method = ["onPathSessionCalculatedLiveDirection"],
            source = ["RouteSessionListenerWrapper"]
        )
        fun onRouteSessionCalculatedLiveDirection(
            routeSession: RouteSession,
            liveDirection: LiveDirection
        ) {
        }
    }
}
