/*
 * Implements WayfindingManager as a thin JNI layer: each public call first runs notifySDKUse and
 * then passes the cppPathManager handle to a native function. Enums cross the boundary as
 * ordinals, and integers coming back are mapped to enum entries again. The native library is
 * loaded in the companion initializer, so it is in place before any external function runs.
 */
package com.brabevel.core.wayfinding

import com.brabevel.core.AbstractListenerAdvertiser
import com.brabevel.core.analytics.notifySDKUse
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession

class WayfindingManagerImpl(val cppPathManager: CppSharedPtr) : AbstractListenerAdvertiser<WayfindingManager.Listener>(cppPathManager), WayfindingManager {

    /**
     * Forwards the container's poiList, so an empty container also ends in the warning and a null
     * result.
     */
    override fun startRouteSession(destination: PoiContainer, initiator: WayfindingRouteInitiator): RouteSession? {
        return startRouteSession(destination.poiList, initiator)
    }

    override fun startRouteSession(destinations: List<PositionAware>, initiator: WayfindingRouteInitiator): RouteSession? {
        notifySDKUse()
        when {
            // An empty list never reaches native code. It only logs a warning and falls through to
            // return null.
            destinations.isEmpty() -> Plog.w("Please provide a non destination list to start RouteSession")
            else -> return startRouteSession0(cppPathManager, destinations, initiator.ordinal)
        }

        return null
    }

    override fun startRouteSession(route: Route, initiator: WayfindingRouteInitiator): RouteSession? {
        notifySDKUse()
        // The native side returns a raw session handle, or null when no session could be started.
        val routeCppSharedPtr = startRouteSession1(cppPathManager, route.cppSharedPtr, initiator.ordinal)

        // The return inside apply exits startRouteSession itself, so a session is wrapped only
        // when the handle is non-null.
        routeCppSharedPtr?.apply {
            return RouteSession(this)
        }

        return null
    }

    override fun calculateRoute(source: PositionAware, destinations: List<PositionAware>): Route {
        notifySDKUse()
        return calculateRoute0(cppPathManager, source, destinations)
    }

    override fun calculateRoute(destinations: List<PositionAware>): Route {
        notifySDKUse()
        return calculateRouteWithoutSource0(cppPathManager, destinations)
    }

    override fun getApproximateDistance(first: PositionAware, second: PositionAware): Double {
        notifySDKUse()
        return getApproximateDistance0(cppPathManager, first, second)
    }

    override var currentMode: WayfindingMode
        get() {
            notifySDKUse()
            val mode = getCurrentMode0(cppPathManager)
            // The native integer is read as a WayfindingMode ordinal. A value such as -1, or one
            // at or above the entry count, throws and falls back to NORMAL.
            return try {
                WayfindingMode.entries[mode]
            } catch (e: IndexOutOfBoundsException) {
                WayfindingMode.NORMAL
            }
        }
        set(value) {
            notifySDKUse()
            // Shares the ordinal encoding with the getter, so the order of WayfindingMode entries
            // must match what native code expects.
            setCurrentMode0(cppPathManager, value.ordinal)
        }

    override fun isReadyForSite(site: Site): Boolean {
        notifySDKUse()
        // Only the site identifier reaches native code.
        return isReadyForSite0(cppPathManager, site.identifier)
    }

    private external fun calculateRoute0(ptrPathManager: CppSharedPtr, source: PositionAware, destinations: List<PositionAware>): Route
    private external fun calculateRouteWithoutSource0(ptrPathManager: CppSharedPtr, destinations: List<PositionAware>): Route
    private external fun getApproximateDistance0(ptrPathManager: CppSharedPtr, first: PositionAware, second: PositionAware): Double
    private external fun getCurrentMode0(ptrPathManager: CppSharedPtr): Int
    private external fun setCurrentMode0(ptrPathManager: CppSharedPtr, mode: Int)
    /**
     * Unlike startRouteSession1, this returns a ready RouteSession object instead of a handle.
     */
    private external fun startRouteSession0(cppSharedPtrPathManager: CppSharedPtr, destinations: List<PositionAware>, routeInitiator: Int): RouteSession?
    private external fun startRouteSession1(cppSharedPtrPathManager: CppSharedPtr, cppSharedPtrPath: CppSharedPtr, routeInitiator: Int): CppSharedPtr?
    external override fun addListener0(nativeRef: CppSharedPtr, listener: WayfindingManager.Listener): CppSharedPtr
    /**
     * Receives the wrapper handle that addListener0 returned for the listener.
     */
    external override fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)
    private external fun isReadyForSite0(cppSharedPtr: CppSharedPtr, siteId: String): Boolean

    companion object {
        /**
         * Runs when the class is initialized, so every external declaration above has its library
         * loaded before first use.
         */
        init {
            Pointr.loadLibrary()
        }
    }
}
