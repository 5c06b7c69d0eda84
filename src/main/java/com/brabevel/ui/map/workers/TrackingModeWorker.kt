/*
 * Holds the map widget's tracking-mode state and forwards tracking-related events to every
 * advertised TrackingModeEventsListener. The fragment is held weakly, and each call into it goes
 * through get(), so nothing reaches the fragment once it has been collected. All mode changes pass
 * through the currentTrackingMode setter. It downgrades requests when no user position is known,
 * records the previous mode, skips no-op changes, updates the tracking button right away and
 * queues a map-changed event until the fragment is ready. The wayfinding and location switch
 * methods replace enabledTrackingModes before they set the current mode, so nextMode cycles within
 * the new list.
 */
package com.brabevel.ui.map.workers

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.lang.ref.WeakReference

class TrackingModeWorker(mapWidgetFragment: PTRMapWidgetFragment) {
    /**
     * Modes that nextMode cycles through, always replaced as a whole. Every assignment in this
     * class gives a non-empty list, which nextMode relies on for first() and for the modulo.
     */
    internal var enabledTrackingModes: List<MapTrackingMode> = listOf(MapTrackingMode.NOT_AVAILABLE)
    internal var prevTrackingMode: MapTrackingMode = MapTrackingMode.NOT_AVAILABLE
    /**
     * If the fragment has been collected, the setter drops the value and leaves both field and
     * prevTrackingMode untouched.
     */
    internal var currentTrackingMode: MapTrackingMode = MapTrackingMode.NOT_AVAILABLE
        set(value) {
            mapWidgetFragment.get()?.let {
                var newTrackingMode = value
                // STATIC_ROUTE_TRACKING is kept without a position. Any other request, such as
                // POSITION_TRACKING with no last calculated position and isLocationRetrieved
                // false, is stored as NOT_AVAILABLE.
                if (!isUserPositionAvailable() && newTrackingMode != MapTrackingMode.STATIC_ROUTE_TRACKING) {
                    newTrackingMode = MapTrackingMode.NOT_AVAILABLE
                }

                // This runs before the equality check, so even a no-op set makes prevTrackingMode
                // equal to the current mode. nextMode's fallback reads this value.
                prevTrackingMode = field

                // Skip when "new" value has no changes
                if (newTrackingMode == field) {
                    Plog.v("Updated map tracking mode is equal to old one: $newTrackingMode")
                    // This return leaves the whole setter, because the let lambda is inline.
                    return
                }

                field = newTrackingMode

                Plog.v("Updated map tracking mode from ${prevTrackingMode.name} to ${field.name}")

                // The button handler runs synchronously, but only when the button exists. The map
                // event below is deferred instead.
                it.mapTrackingModeButton?.let { button ->
                    it.trackingModeEventsHandler?.onMapTrackingModeButtonStateChanged(button, prevTrackingMode, currentTrackingMode)
                }

                // The lambda uses prevTrackingMode and currentTrackingMode as they were when it
                // is queued.
                val oldMode = prevTrackingMode
                val newMode = field
                it.mapFragment?.fragmentReadyTaskHandler?.handle {
                    it.mapFragment?.mapEventsWorker?.onMapDidChangeMapTrackingMode(oldMode, newMode)
                }
            }
        }

    private val mapWidgetFragment: WeakReference<PTRMapWidgetFragment> =
        WeakReference(mapWidgetFragment)

    /**
     * Fallback for isUserPositionAvailable when the location worker has no calculated position.
     * handleUserPositionDetected sets it outside a route session, and handleUserLocationLost
     * clears it.
     */
    internal var isLocationRetrieved: Boolean = false

    private fun isUserPositionAvailable(): Boolean {
        val locationWorker = mapWidgetFragment.get()?.mapFragment?.locationWorker
        val currentPosition =
            locationWorker?.lastCalculatedPosition
        return currentPosition != null || isLocationRetrieved
    }

    /**
     * Each handle* method with an expression body returns advertise's result, or null when the
     * fragment is gone.
     */
    fun handleLevelChange() = mapWidgetFragment.get()?.advertise {
        if (it is TrackingModeEventsListener) {
            it.handleLevelChange()
        }
    }

    fun handleMapRotation() = mapWidgetFragment.get()?.advertise {
        if (it is TrackingModeEventsListener) {
            it.handleMapRotation()
        }
    }

    fun handleMapScroll() = mapWidgetFragment.get()?.advertise {
        if (it is TrackingModeEventsListener) {
            it.handleMapScroll()
        }
    }

    fun handlePoiHighlighted() = mapWidgetFragment.get()?.advertise {
        if (it is TrackingModeEventsListener) {
            it.handlePoiHighlighted()
        }
    }

    fun handleUserLocationLost() {
        // The flag is cleared before listeners run, so any mode they set through the setter is
        // checked against the cleared flag.
        isLocationRetrieved = false
        mapWidgetFragment.get()?.advertise {
            if (it is TrackingModeEventsListener) {
                it.handleUserPositionLost()
            }
        }
    }

    fun handleUserPositionDetected(isValidLocation: Boolean) {
        // The elvis branch runs only when there is no current route session (or no fragment), so
        // during a route the flag keeps its earlier value.
        mapWidgetFragment.get()?.mapFragment?.currentRouteSession ?: apply {
            isLocationRetrieved = isValidLocation
        }

        mapWidgetFragment.get()?.advertise {
            if (it is TrackingModeEventsListener) {
                it.handleUserPositionDetected(isValidLocation)
            }
        }
    }

    fun handleWayfindingCancelled() {
        mapWidgetFragment.get()?.advertise {
            if (it is TrackingModeEventsListener) {
                it.handleWayfindingCancelled()
            }
        }
    }

    /**
     * Priority is Static layout first, then a source position that has a level, then a valid
     * source position. If none of these matches, enabled and current modes stay unchanged.
     */
    fun handleWayfindingStarted() {
        mapWidgetFragment.get()?.let {
            val mapFragment = it.mapFragment
            val position = mapFragment?.currentRouteSession?.source?.position
            val destinationIsDynamicLocation =
                position?.hasLevel() == true

            val viewLayoutState =
                it.wayfindingViewModel.wayfindingViewState.value.wayfindingViewLayoutState

            if (viewLayoutState == WayfindingViewLayoutState.Static) {
                val newTrackingMode = MapTrackingMode.STATIC_ROUTE_TRACKING
                this.enabledTrackingModes = listOf(newTrackingMode)
                // The setter already ignores equal values but would still overwrite
                // prevTrackingMode. This guard keeps the previous mode intact.
                if (this.currentTrackingMode != newTrackingMode) {
                    this.currentTrackingMode = newTrackingMode
                }
            } else if (destinationIsDynamicLocation) {
                val newTrackingMode = MapTrackingMode.ROUTE_TRACKING
                this.enabledTrackingModes = listOf(newTrackingMode)

                if (this.currentTrackingMode != newTrackingMode) {
                    this.currentTrackingMode = newTrackingMode
                }
            } else {
                // When the position is null or invalid, nothing is assigned, and listeners are
                // still notified below.
                position?.takeIf { validPosition ->
                    validPosition.isValid()
                }?.let {
                    val newTrackingMode = MapTrackingMode.OUTDOOR_ROUTE_TRACKING
                    this.enabledTrackingModes = listOf(newTrackingMode)

                    if (this.currentTrackingMode != newTrackingMode) {
                        this.currentTrackingMode = newTrackingMode
                    }
                }
            }
        }

        // Listeners are told after the mode update, whichever branch ran.
        mapWidgetFragment.get()?.advertise {
            if (it is TrackingModeEventsListener) {
                it.handleWayfindingStarted()
            }
        }
    }

    fun handleWayfindingStopped() = mapWidgetFragment.get()?.advertise {
        if (it is TrackingModeEventsListener) {
            it.handleWayfindingStopped()
        }
    }

    /**
     * This checks the enabled list, not the current mode, so it stays true when the route mode was
     * downgraded to NOT_AVAILABLE.
     */
    internal fun isNavigating(): Boolean {
        return (enabledTrackingModes.contains(MapTrackingMode.ROUTE_TRACKING) ||
                enabledTrackingModes.contains(MapTrackingMode.OUTDOOR_ROUTE_TRACKING) ||
                enabledTrackingModes.contains(MapTrackingMode.STATIC_ROUTE_TRACKING))
    }

    internal fun isTracking(): Boolean {
        return (currentTrackingMode != MapTrackingMode.NO_TRACKING &&
                currentTrackingMode != MapTrackingMode.NOT_AVAILABLE)
    }

    /**
     * Returns a candidate without setting it. With enabled [POSITION_TRACKING,
     * POSITION_TRACKING_WITH_ROTATION] and the current mode at index 1, (1 + 1) % 2 = 0 gives
     * POSITION_TRACKING.
     */
    internal fun nextMode(): MapTrackingMode {
        val currentIndex = enabledTrackingModes.indexOf(currentTrackingMode)

        // If the current mode is not in the list, the previous mode is returned when it is listed,
        // and otherwise the first entry.
        if (currentIndex == -1) {
            Plog.v("Current mode[${currentTrackingMode}] is not available in enabled modes. Enabled modes = ${enabledTrackingModes.joinToString()}" +
                    "Returning first available node ${enabledTrackingModes.first()}")

            val index = enabledTrackingModes.indexOf(prevTrackingMode)
            if (index != -1) {
                Plog.v("Returning prevTrackingMode: $prevTrackingMode (was at index $index)")
                return prevTrackingMode
            } else {
                val firstMode = enabledTrackingModes.first()
                Plog.v("Returning first mode: $firstMode")
                return firstMode
            }
        }
        val nextMode = enabledTrackingModes.get((currentIndex + 1) % enabledTrackingModes.size)
        return nextMode
    }

    /**
     * True only when the last position has a site, and the user's most specific selection (level,
     * else building, else site) matches that position. The config flag must also be true or
     * absent, and no user interaction may have occurred yet.
     */
    private fun shouldFocusToLocation(): Boolean {
        mapWidgetFragment.get()?.mapFragment?.locationWorker?.lastCalculatedPosition?.let {
            val levelIsRelevant = it.site != null
            if (levelIsRelevant) {
                val currentLevelIsRelevant: Boolean =
                    mapWidgetFragment.get()?.let { mapWidgetFragment ->
                        if (mapWidgetFragment.userSelectedLevel != null)
                            mapWidgetFragment.userSelectedLevel == it.level
                        else if (mapWidgetFragment.userSelectedBuilding != null)
                            mapWidgetFragment.userSelectedBuilding == it.building
                        else if (mapWidgetFragment.userSelectedSite != null)
                            mapWidgetFragment.userSelectedSite == it.site
                        else false
                    } ?: false
                if (currentLevelIsRelevant
                        .and(mapWidgetFragment.get()?.widgetConfig?.shouldFocusOnFirstUserPosition ?: true)
                ) {
                    val hasFocused = mapWidgetFragment.get()?.userInteractionOccurred ?: false
                    if (!hasFocused) return true
                }
            }

        }

        return false
    }

    internal fun switchModeWhenUserLocationIsAvailable(isValidLocation: Boolean) {
        // The two position modes become the cycle even when the location is invalid.
        this.enabledTrackingModes = listOf(
            MapTrackingMode.POSITION_TRACKING, MapTrackingMode.POSITION_TRACKING_WITH_ROTATION
        )

        if (isValidLocation) {
            var newTrackingMode: MapTrackingMode

            // If focus is due, or the mode is already POSITION_TRACKING, the result is
            // POSITION_TRACKING. WITH_ROTATION is kept as is, route modes fall back to
            // POSITION_TRACKING, and anything else becomes NO_TRACKING. The setter may still turn
            // the result into NOT_AVAILABLE.
            if (shouldFocusToLocation() || currentTrackingMode == MapTrackingMode.POSITION_TRACKING) {
                newTrackingMode = MapTrackingMode.POSITION_TRACKING
            } else if (shouldFocusToLocation() || currentTrackingMode == MapTrackingMode.POSITION_TRACKING_WITH_ROTATION) {
                newTrackingMode = MapTrackingMode.POSITION_TRACKING_WITH_ROTATION
            } else if (currentTrackingMode == MapTrackingMode.ROUTE_TRACKING || currentTrackingMode == MapTrackingMode.OUTDOOR_ROUTE_TRACKING) {
                newTrackingMode = MapTrackingMode.POSITION_TRACKING
            } else {
                newTrackingMode = MapTrackingMode.NO_TRACKING
            }

            this.currentTrackingMode = newTrackingMode
        } else {
            val newTrackingMode = MapTrackingMode.NOT_AVAILABLE

            this.currentTrackingMode = newTrackingMode
        }
    }

    /**
     * Collapses the cycle to the single NOT_AVAILABLE entry, so nextMode returns NOT_AVAILABLE
     * until the list is replaced.
     */
    internal fun switchModeWhenUserLocationIsNotAvailable() {
        val newTrackingMode = MapTrackingMode.NOT_AVAILABLE
        this.enabledTrackingModes = listOf(newTrackingMode)

        this.currentTrackingMode = newTrackingMode
    }
}
