/*
 * Turns each position update from the map widget into transition flags and uses them to steer the
 * map, the level selector, the coordinator, the tracking-mode worker and toast messages. The flags
 * cover location detected, location lost, level or site changed, and valid-to-GPS, and they come
 * from the location worker's last and previous positions. handlePositionUpdate first fills any
 * null flags in detectUserLocationChanges, then decides indoor/outdoor wayfinding transitions,
 * then lets handleMapTrackingMode and handleMapLevelChange act on the flags and reset them to null
 * so the next update recomputes them. Tracking-mode changes and static wayfinding sources take
 * their own paths into the same map and level selector calls. The fragment is held weakly, and
 * each step returns quietly when it or its map pieces are gone, while a coroutine waits a
 * configured grace period for an indoor fix after a first outdoor one.
 */
package com.brabevel.ui.map.handlers

import kotlinx.coroutines.Dispatchers

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.Position
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRSearchLayoutState
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.PositionUpdatesEventsListener
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * All state below is per instance and only makes sense across consecutive callbacks on the same
 * handler, so one handler should serve one widget for its lifetime.
 */
internal open class PositionUpdatesEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) :
    PositionUpdatesEventsListener {

    // IMPORTANT: NEVER store PTRMapWidgetFragment directly - always use WeakReference to prevent memory leaks.
    // Use mapWidgetFragment.get() when accessing the fragment throughout the handler methods.
    private val mapWidgetFragment = WeakReference(mapWidgetFragment)

    /**
     * Tri-state flag: null means "not yet computed for this update"; detectUserLocationChanges
     * only computes it while it is null, and handleMapTrackingMode sets it to false and then back
     * to null after acting on it.
     */
    private var wasUserLocationDetected: Boolean? = null
    /**
     * Same tri-state contract as wasUserLocationDetected: handleMapTrackingMode consumes a true
     * value and returns it to null.
     */
    private var wasUserLocationLost: Boolean? = null
    /**
     * Computed once per update while null, and cleared to null at the end of every
     * handleMapLevelChange pass that gets past the binding and map fragment checks.
     */
    private var didUserChangedLevel: Boolean? = null
    /**
     * True when the position moved from inside a site to a valid position with no site;
     * handleMapLevelChange reads it and then resets it to null.
     */
    private var didUserLocationChangeFromValidToGpsValid: Boolean? = null
    /**
     * Level the user left while the map was not tracking; it is set only while null, so the first
     * level left wins until handlePendingLevelChange clears it.
     */
    private var pendingLevelChange: Level? = null
    /**
     * Once set by the toast's OK action, handleAccuracy never queues the walking-accuracy toast
     * again for this handler, and the toast's own condition also checks it.
     */
    private var isWalkingImprovesAccDismissedByTap = false
    /**
     * Wall-clock milliseconds of the first OUTDOOR position after a non-OUTDOOR one; null means no
     * outdoor timer is running.
     */
    private var timeSwitchedToOutdoor: Long? = null
    /**
     * At most one grace-period waiter runs; starting a new one cancels the old one, and an indoor
     * switch cancels it too.
     */
    private var positionGracePeriodWaiterJob: Job? = null

    /**
     * Read once at construction; falls back to 5 seconds when Pointr or any configuration object
     * along the chain is null.
     */
    val gracePeriodInSeconds: Long =
        Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.mapWidgetWayfindingWaitForIndoorPositionTime?.toLong() ?: 5L

    override fun handleMapLevelChange() {
        // Does nothing when the location worker has no last position yet.
        val userLocation = lastCalculatedLocation() ?: return
        handleUserPinChange(userLocation)
    }

    /**
     * Three outcomes: a detection, a level change or a tracking-mode change shows the user's
     * level, or the site or outdoor route level when the position has no level; a lost location or
     * a valid-to-GPS change re-shows the current map level without zoom; otherwise only the flags
     * are reset. didUserChangedLevel and the GPS flag are read from fields, not parameters.
     */
    private fun handleMapLevelChange(
        userLocation: CalculatedPosition?,
        wasUserLocationDetected: Boolean? = null,
        wasUserLocationLost: Boolean? = null,
        trackingModeChanged: Boolean = false
    ) {
        // These early returns also skip the flag reset at the end, so the flags stay set for the
        // next call.
        val binding = mapWidgetFragment.get()?.mapWidgetBinding ?: run {
            Plog.e("MapWidgetBinding is null")
            return
        }

        val mapFragment = mapWidgetFragment.get()?.mapFragment ?: run {
            Plog.e("MapFragment is null")
            return
        }

        // trackingModeChanged forces this branch even when no flag is set, so switching to
        // tracking always re-centres on the user.
        if (wasUserLocationDetected == true || didUserChangedLevel == true || trackingModeChanged) {
            mapWidgetFragment.get()?.coordinator?.onLevelSelectorCollapsed()
            // The lambda's value is Unit whenever the position has a level, including after
            // return@let, so location is null only for a null position or a levelless one.
            val location = userLocation?.level?.let {
                if (isTracking()) {
                    Plog.v("User location level ${it.name}. Tracking mode changed to tracking: $trackingModeChanged")

                    // Update map and level selector
                    val isSameLevel = mapFragment.level == it
                    // Zoom is requested only when didUserChangedLevel is exactly false; a null or
                    // true value gives shouldZoomLevel = false.
                    val currentLevelChanged = didUserChangedLevel == false
                    mapFragment.mapDataWorker?.show(
                        level = it,
                        shouldZoomLevel = currentLevelChanged,
                        trackingModeChanged = trackingModeChanged
                    )
                    // When the map already shows the user's level, only the selector is updated,
                    // and the toast, the level-change event and updateLevels below are skipped.
                    if (isSameLevel) {
                        Plog.v("User level and map level are same")
                        binding.levelSelectorView.setSelectedLevelModel(
                            levelViewModel = LevelViewModel(
                                level = it,
                                isUserLevel = true,
                                isSelected = true
                            ),
                            shouldUpdateUiPosition = true
                        )
                        return@let
                    }

                    // Queues the level-changed toast, but handleUserLevelChange only does so while
                    // a route or route session exists.
                    if (didUserChangedLevel == true) {
                        handleUserLevelChange()
                    }

                    // Notify other workers
                    mapFragment.mapEventsWorker?.onMapDidChangeLevel(it, currentLevelChanged)
                }

                // Update level selector workers
                mapFragment.levelSelectorWorker?.updateLevels(
                    mapWidgetFragment.get(),
                    if (isTracking()) {
                        it
                    } else {
                        mapFragment.level
                    },
                    lastCalculatedLocation()
                )

                if (isTracking()) {
                    binding.levelSelectorView.setSelectedLevelModel(
                        levelViewModel = LevelViewModel(
                            level = it,
                            isUserLevel = true,
                            isSelected = true
                        ),
                        shouldUpdateUiPosition = true
                    )
                }
            }

            // Levelless position or no position: the site or an outdoor route level is shown
            // instead.
            if (location == null) {
                // presented on no level (levelless) site
                if (mapFragment.currentTrackingMode == MapTrackingMode.STATIC_ROUTE_TRACKING) {
                    Plog.v("We are not concerned with the user position when mode is static route tracking, so just ignore the event")
                    return
                }

                // For outdoor route tracking inside a building, the first route node that has a
                // level supplies it, so the map shows an indoor level the route reaches; with no
                // building or no such node, nothing is shown.
                if (mapFragment.currentTrackingMode == MapTrackingMode.OUTDOOR_ROUTE_TRACKING) {
                    val outdoorLevel = if (mapFragment.building != null) {
                        mapFragment.currentRouteSession?.currentRoute?.nodes?.firstNotNullOfOrNull {
                            if (it.position.level != null) {
                                return@firstNotNullOfOrNull it
                            } else {
                                return@firstNotNullOfOrNull null
                            }
                        }?.position?.level
                    } else {
                        null
                    }

                    outdoorLevel?.let { level ->
                        mapFragment.show(
                            level = level,
                            shouldZoomLevel = false,
                            trackingModeChanged = trackingModeChanged
                        )
                        // The level-change event gets the same "exactly false" rule as the zoom
                        // flag above.
                        mapFragment.mapEventsWorker?.onMapDidChangeLevel(
                            level,
                            didUserChangedLevel == false
                        )
                    }

                } else {
                    if (isTracking() && userLocation?.site != null) {

                        val site = userLocation.site!!
                        val currentSite = previousCalculatedPosition()?.site
                        // Zooms when the site differs from the previous position's site or the
                        // location was just detected; for example, a previous site of null and a
                        // current site S gives true.
                        val mapDidChangeSite = currentSite != site || wasUserLocationDetected == true

                        mapFragment.mapDataWorker?.showSite(
                            site = site,
                            shouldZoomLevel = mapDidChangeSite,
                            trackingModeChanged = trackingModeChanged
                        )
                    }
                }
            }
        } else if (wasUserLocationLost == true || didUserLocationChangeFromValidToGpsValid == true) {
            // Re-shows whatever level the data worker already holds, without zoom, so the map
            // drops the user-centred view.
            mapFragment.show(
                level = mapFragment.mapDataWorker?.level,
                shouldZoomLevel = false
            )
        }

        // Reset so the next update's detectUserLocationChanges recomputes both flags.
        didUserLocationChangeFromValidToGpsValid = null
        didUserChangedLevel = null
    }

    /**
     * Mirrors the tracking branch of handleMapLevelChange for a fixed wayfinding source: never
     * zooms, always passes trackingModeChanged = true, marks the level as not the user's, and does
     * not reset any flags.
     */
    fun handleMapLevelChangeForStaticSource(position: Position) {
        Plog.v("handling map level change for static source: $position")

        val binding = mapWidgetFragment.get()?.mapWidgetBinding ?: run {
            Plog.e("MapWidgetBinding is null")
            return
        }

        val mapFragment = mapWidgetFragment.get()?.mapFragment ?: run {
            Plog.e("MapFragment is null")
            return
        }

        mapWidgetFragment.get()?.coordinator?.onLevelSelectorCollapsed()
        val level = position.level
        val site = position.site
        if (level != null) {
            Plog.v("Static source location level ${level.name}. Tracking mode changed to tracking:")

            val isSameLevel = mapFragment.level == level

            // Update map and level selector
            mapFragment.mapDataWorker?.show(
                level = level,
                shouldZoomLevel = false,
                trackingModeChanged = true
            )
            if (isSameLevel) {
                Plog.v("User level and map level are same")
                binding.levelSelectorView.setSelectedLevelModel(
                    levelViewModel = LevelViewModel(level = level, isUserLevel = false, isSelected = true),
                    shouldUpdateUiPosition = true
                )
                return
            }

            // Uses didUserChangedLevel as left by the latest update, since this path computes no
            // flags of its own.
            if (didUserChangedLevel == true) {
                handleUserLevelChange()
            }

            // Notify other workers
            mapFragment.mapEventsWorker?.onMapDidChangeLevel(level, false)

            // Reached only when the map was on a different level than the source.
            mapFragment.levelSelectorWorker?.updateLevels(
                mapWidgetFragment.get(),
                if (isTracking()) {
                    level
                } else {
                    mapFragment.level
                },
                lastCalculatedLocation()
            )
        } else {
            mapFragment.mapDataWorker?.showSite(
                site = site,
                shouldZoomLevel = false,
                trackingModeChanged = true
            )
        }
    }

    override fun handleMapTrackingModeChange() {
        // In the static wayfinding layout the map follows the chosen source, and only while
        // tracking; otherwise it follows the last calculated position.
        if (mapWidgetFragment.get()?.wayfindingViewModel?.wayfindingViewState?.value?.wayfindingViewLayoutState == WayfindingViewLayoutState.Static
        ) {
            mapWidgetFragment.get()?.wayfindingViewModel?.wayfindingViewState?.value?.currentSource?.let {
                if (isTracking()){
                    handleMapLevelChangeForStaticSource(it.position)
                }
            }
        } else {
            val userLocation = lastCalculatedLocation() ?: return
            // trackingModeChanged = true takes the show-user-level branch even with no transition
            // flags set.
            handleMapLevelChange(userLocation, trackingModeChanged = true)
            handleUserPinChange(userLocation)
        }
    }

    override fun handlePositionUpdate(userPosition: CalculatedPosition?) {
        // Order matters: flags must be computed before the wayfinding decision and the handlers
        // below that read and reset them.
        detectUserLocationChanges()
        decideOnUserPositionChangeForWayfinding(
            currentPosition = lastCalculatedLocation(),
            previousPosition = previousCalculatedPosition()
        )
        if (didUserChangedLevel == true) {
            Plog.v("User location changed. didUserChangedLevel: $didUserChangedLevel")
            // Notify coordinator that user location has changed level.
            if (wasUserLocationDetected == true && userPosition?.hasLevel() == true || wasUserLocationDetected != true) {
                handleUserLevelChangeInCoordinator()
            }
        }
        // Runs before handleMapTrackingMode, so the pending level is checked before flags are
        // consumed and the map is moved.
        handlePendingLevelChange(userPosition)
        handleMapTrackingMode(userPosition)
        handleUserPinChange(userPosition)
        handleAlwaysNoTrackingModeToastMessage(userPosition)
        handleAccuracy(userPosition)
        mapWidgetFragment.get()?.mapWidgetViewModel?.updateLocationSourceType(userPosition)
    }

    /**
     * Reports indoor, outdoor and site transitions to the coordinator, delaying the outdoor report
     * until the position has stayed OUTDOOR longer than the configured threshold.
     */
    private fun decideOnUserPositionChangeForWayfinding(currentPosition: CalculatedPosition?, previousPosition: CalculatedPosition?) {
        if (currentPosition != null && currentPosition.isValid()) {
            val currentSite = currentPosition.site
            val previousSite = previousPosition?.site
            val type = currentPosition.type
            // True only on entry into OUTDOOR, including when there is no previous position; for
            // example, INDOOR then OUTDOOR gives true, and OUTDOOR then OUTDOOR gives false.
            val previousPositionWasGps = previousPosition?.type != CalculatedPosition.PositionType.OUTDOOR && type == CalculatedPosition.PositionType.OUTDOOR
            val previousPositionWasIndoor = previousPosition?.type != CalculatedPosition.PositionType.INDOOR && type == CalculatedPosition.PositionType.INDOOR
            val positionChangedToSite = previousSite != currentSite && currentSite != null

            // The first outdoor fix only starts the timer; the coordinator is told on a later
            // update once the threshold has passed.
            if (previousPositionWasGps) {
                Plog.v("Switched to outdoor position")
                timeSwitchedToOutdoor = System.currentTimeMillis()
                // we don't need to do any logic for when the user is changed to outdoor we just need to start counting before the switch happens
                return
            }

            timeSwitchedToOutdoor?.let { outdoorSwitchTime ->
                val threshold = (getDynamicToStaticSwitchThreshold().times(1000)).toLong()
                val timeSinceSwitch = System.currentTimeMillis() - outdoorSwitchTime
                if (type == CalculatedPosition.PositionType.OUTDOOR) {
                    // With the default, a switch at t = 0 and an update at 25 s gives 25000 >
                    // 20000, so outdoors is reported and the timer is cleared, while an update at
                    // 10 s only logs.
                    if (timeSinceSwitch > threshold) {
                        Plog.v("Time since switched to outdoor: $timeSinceSwitch ms.")
                        timeSwitchedToOutdoor = null
                        mapWidgetFragment.get()?.coordinator?.onPositionChangedOutdoors()
                        return
                    } else {
                        Plog.v("Still in outdoor position. Threshold: $threshold ms. Elapsed time: $timeSinceSwitch ms.")
                    }
                } else if (type == CalculatedPosition.PositionType.INDOOR) {
                    Plog.v("Switched back to indoors after outdoor position. Threshold: $threshold ms. Elapsed time: $timeSinceSwitch ms.")
                    timeSwitchedToOutdoor = null
                }
            }

            // Entering INDOOR also ends any grace-period wait for an indoor fix.
            if (previousPositionWasIndoor) {
                Plog.v("Switched to indoor position")
                positionGracePeriodWaiterJob?.cancel()
                positionGracePeriodWaiterJob = null
                mapWidgetFragment.get()?.coordinator?.onPositionChangedIndoors(currentPosition)
            } else if (positionChangedToSite) {
                Plog.v("Found position in site")
                mapWidgetFragment.get()?.coordinator?.onPositionChangedSite(currentPosition)
            }
        } else {
            Plog.v("Current position is not valid")
            // Skips the report when the previous position was OUTDOOR and no timer is running,
            // meaning outdoors was already reported; a null previous position falls through and
            // reports.
            if (previousPosition?.type == CalculatedPosition.PositionType.OUTDOOR && timeSwitchedToOutdoor == null) { return }
            Plog.v("Previously position was `${previousPosition?.type}` . Time switched to outdoor: $timeSwitchedToOutdoor. Calling onPositionChangedOutdoors")
            mapWidgetFragment.get()?.coordinator?.onPositionChangedOutdoors()

            timeSwitchedToOutdoor = null
        }
    }

    /**
     * Each flag is filled only while null, so a value left from an earlier pass is kept until its
     * consumer resets it.
     */
    private fun detectUserLocationChanges() {
        // Now we check if the user changed level:
        // didUserChangedLevel is true if the level or the site has changed since the previous position.
        if (didUserChangedLevel == null) {
            // Two null levels or two null sites compare equal, so the flag stays false when
            // neither position has a level or a site.
            didUserChangedLevel = previousCalculatedPosition()?.level !=
                    lastCalculatedLocation()?.level
                    || ((previousCalculatedPosition()?.site != lastCalculatedLocation()?.site))
        }

        if (wasUserLocationDetected == null) {
            // A site appearing counts as detection unless the previous position was explicitly
            // invalid; a missing previous position counts as not invalid.
            val didUserDetectedSite =
                lastCalculatedLocation()?.site != null && previousCalculatedPosition()?.site == null &&
                        (previousCalculatedPosition()?.isValid() != false)

            // Check if position changed from invalid to valid
            val becameValid = lastCalculatedLocation()?.isValid() == true &&
                    previousCalculatedPosition()?.isValid() != true
            wasUserLocationDetected = didUserDetectedSite || becameValid

        }

        if (wasUserLocationLost == null) {
            // Lost means no position at all, or a valid position followed by an invalid one.
            wasUserLocationLost = lastCalculatedLocation() == null ||
                (lastCalculatedLocation()?.isValid() == false && previousCalculatedPosition()?.isValid() == true)
        }

        // When the binding and map fragment exist, this call resets didUserChangedLevel, so the
        // coordinator level notification in handlePositionUpdate does not fire on an update that
        // loses the location, and handleMapTrackingMode handles the loss a second time.
        if (wasUserLocationLost == true) {
            handleMapLevelChange(
                userLocation = null,
                wasUserLocationDetected = null,
                wasUserLocationLost = true,
                trackingModeChanged = false
            )
        }

        if (didUserLocationChangeFromValidToGpsValid == null) {
            // Special case: position changed from being in a site to a valid position without a site.
            // This handles the transition from indoors to GPS-only outdoors
            didUserLocationChangeFromValidToGpsValid =
                lastCalculatedLocation()?.site == null &&
                        lastCalculatedLocation()?.isValid() == true &&
                        previousCalculatedPosition()?.site != null
        }

        // Only a move between two valid positions onto a real level, while not tracking, records a
        // pending change; for example, valid on L1 then valid on L2 stores L1.
        if (lastCalculatedLocation()?.isValid() == true && previousCalculatedPosition()?.isValid() == true ) {
            if (lastCalculatedLocation()?.level != null && lastCalculatedLocation()?.level != previousCalculatedPosition()?.level &&
                !isTracking() && pendingLevelChange == null) {
                Plog.v("User changed level while not in tracking mode. Pending level change from ${previousCalculatedPosition()?.level?.shortName}")
                pendingLevelChange = previousCalculatedPosition()?.level
            }
        }
    }

    /**
     * Gets the dynamic to static switch threshold from wayfinding configuration.
     *
     * @return The threshold in seconds, or default (20 seconds) if configuration not available.
     */
    private fun getDynamicToStaticSwitchThreshold(): Float {
        // Falls back to 20 seconds when Pointr or any configuration object along the chain is
        // null.
        return Pointr.getPointr()?.configurationManager?.globalConfiguration?.wayfindingConfiguration?.dynamicToStaticSwitchThreshold
            ?: 20f
    }

    /**
     * Null once the fragment has been collected or the map fragment or location worker is missing.
     */
    private fun lastCalculatedLocation(): CalculatedPosition? =
        mapWidgetFragment.get()?.mapFragment?.locationWorker?.lastCalculatedPosition

    private fun previousCalculatedPosition(): CalculatedPosition? =
        mapWidgetFragment.get()?.mapFragment?.locationWorker?.previousCalculatedPosition

    /**
     * Builds a new model on every call, so callers compare and dismiss using a freshly created
     * instance.
     */
    private fun getWalkingImprovesAccuracyToastMessageModal(): ToastMessageModel? {
        val mapWidgetFragment = mapWidgetFragment.get() ?: return null

        val context = mapWidgetFragment.context ?: return null
        return ToastMessageModel.createWalkingImprovesAccuracyToastMessageModel(
            mapWidgetFragment = mapWidgetFragment,
            context = context,
            condition = { !isWalkingImprovesAccDismissedByTap },
            okAction = {
                hideWalkingImprovesAccuracyToastMessage()
                isWalkingImprovesAccDismissedByTap = true
            },
        )
    }

    /**
     * Hides the walking-accuracy toast for a null, invalid or levelless position, or for high
     * heading accuracy; otherwise queues it unless it was tapped away or is already displayed.
     */
    private fun handleAccuracy(calculatedPosition: CalculatedPosition?){
        if (calculatedPosition == null){
            Plog.v("location is null. hiding WIATM")
            hideWalkingImprovesAccuracyToastMessage()
            return
        } else if (!calculatedPosition.isValid()){
            Plog.v("location is not valid. hiding WIATM")
            hideWalkingImprovesAccuracyToastMessage()
            return
        } else if (!calculatedPosition.hasLevel()){
            hideWalkingImprovesAccuracyToastMessage()
            return
        }

        val mapWidgetFragment = mapWidgetFragment.get() ?: run {
            Plog.e("MapWidgetFragment is null")
            return
        }

        if (calculatedPosition.headingAccuracyClass == CalculatedPosition.HeadingAccuracyClass.HIGH){
            Plog.v("location has high heading accuracy. hiding WIATM")
            hideWalkingImprovesAccuracyToastMessage()
               return
        }

        if (!isWalkingImprovesAccDismissedByTap) {
            // Builds the model once for the comparison and again for queueing.
            if (mapWidgetFragment.toastMessageEventsHandler?.currentDisplayedToastMessage != getWalkingImprovesAccuracyToastMessageModal()){
                Plog.v("showing WIATM")
                getWalkingImprovesAccuracyToastMessageModal()?.let {
                    mapWidgetFragment.queueToastMessageModel(toastMessageModel = it)
                }
            }
        }
    }

    /**
     * Acts on the detection and loss flags computed earlier in the same update, tells the
     * tracking-mode worker, refreshes the level, and resets the consumed flags to null.
     */
    private fun handleMapTrackingMode(userLocation: CalculatedPosition?) {
        val mapFragment = mapWidgetFragment.get()?.mapFragment ?: run {
            Plog.e("MapFragment is null")
            return
        }

        val trackingMode = mapFragment.trackingModeWorker ?: run {
            Plog.e("TrackingModeWorker is null")
            return
        }


        if (wasUserLocationDetected == true) {
            // wayfinding case
            if (lastCalculatedLocation()?.type == CalculatedPosition.PositionType.OUTDOOR && lastCalculatedLocation()?.type != CalculatedPosition.PositionType.INDOOR) {
                Plog.v("First position detected and it's GPS based. Starting grace period...")
                waitForGracePeriod()
            } else {
                Plog.v("First position detected and it's indoor. Showing location ready toast...")
                positionGracePeriodWaiterJob?.cancel()
                positionGracePeriodWaiterJob = null
            }

            // notify tracking mode worker that first position was detected
            trackingMode.handleUserPositionDetected(userLocation != null && userLocation.isValid())

            // update levels and selection
            handleMapLevelChange(userLocation, wasUserLocationDetected, wasUserLocationLost, false)

            // Set to false here and turned back to null below, so the next update recomputes
            // detection.
            wasUserLocationDetected = false
        } else if (wasUserLocationLost == true) {
            // Loss is reported only when detection did not also fire in the same update.
            trackingMode.handleUserLocationLost()
            handleMapLevelChange(
                userLocation = userLocation,
                wasUserLocationDetected = wasUserLocationDetected,
                wasUserLocationLost = wasUserLocationLost,
                trackingModeChanged = false
            )
            wasUserLocationLost = false
        } else {
            // Update level selection with current position
            handleMapLevelChange(userLocation, wasUserLocationDetected, wasUserLocationLost, false)
        }

        // Reset flags
        if (wasUserLocationDetected == false) {
            wasUserLocationDetected = null
        }
        if (wasUserLocationLost == false) {
            wasUserLocationLost = null
        }
    }

    /**
     * Hides the always-no-tracking toast when the user has no site or is in a different site than
     * the widget.
     */
    internal fun handleAlwaysNoTrackingModeToastMessage(userPosition: CalculatedPosition?){
        val currentSite = mapWidgetFragment.get()?.site
        val userSite = userPosition?.site
        if (userSite == null) {
            mapWidgetFragment.get()?.hideAlwaysNoTrackingToastMessageModal()
            return
        }
        if (userSite != currentSite) {
            mapWidgetFragment.get()?.hideAlwaysNoTrackingToastMessageModal()
        }
    }

    private fun handleUserPinChange(userLocation: CalculatedPosition?) {
    }

    /**
     * The check is handed to componentsShownTaskHandler and reads pendingLevelChange inside the
     * task; it keeps the pending level while the widget or search is not in Base layout, and
     * clears it otherwise.
     */
    private fun handlePendingLevelChange(userPosition: CalculatedPosition?) {
        val fragment = mapWidgetFragment.get() ?: return
        fragment.componentsShownTaskHandler?.handle {
                if (pendingLevelChange == null) {
                    return@handle
                }

                if (isTracking()) {
                    Plog.v("Map is in tracking mode. Handling pending level change immediately")
                    // Already following the user, so there is nothing to apply.
                    pendingLevelChange = null
                    return@handle
                }

                if (fragment.mapWidgetViewModel?.widgetState?.value?.currentLayoutState != MapWidgetLayoutState.Base) {
                    Plog.v("MapWidget is not in base layout state. Waiting for pending level change...")
                    return@handle
                }

                if (fragment.searchFragment?.layoutState != PTRSearchLayoutState.Base) {
                    Plog.v("Search is not in base layout state. Waiting for pending level change...")
                    return@handle
                }

                // Uses the position from the update that scheduled this task, not one re-read at
                // run time.
                val level = userPosition?.level
                if (level == null) {
                    Plog.v("User position does not have level. Ignoring pending level change")
                    pendingLevelChange = null
                    return@handle
                }

                val mapFragment = fragment.mapFragment
                // Switching to position tracking makes the map follow the user onto their new
                // level.
                mapFragment?.trackingModeWorker?.currentTrackingMode = MapTrackingMode.POSITION_TRACKING

                // The toast appears only for a move within the same building; other moves just
                // clear the pending level.
                if (pendingLevelChange?.building == level.building) {
                    val context = fragment.context
                    if (context == null) {
                        Plog.e("Context is null. Unable to show level changed toast message")
                        pendingLevelChange = null
                        return@handle
                    }
                    Plog.i("Handling pending level change to ${level.shortName}")
                    fragment.queueToastMessageModel(
                        toastMessageModel = ToastMessageModel.createLevelChangedToastMessage(
                            context
                        )
                    )
                }

                pendingLevelChange = null
            }
    }

    /**
     * Queues the level-changed toast only while a route session or route exists and the fragment
     * still has a context.
     */
    private fun handleUserLevelChange() {
        val mapWidgetFragmentRef = mapWidgetFragment.get() ?: return
        val context = mapWidgetFragmentRef.context ?: return

        // Only show while a route session or route is present.
        if (mapWidgetFragmentRef.mapFragment?.currentRouteSession == null &&
            mapWidgetFragmentRef.mapFragment?.currentRoute == null) {
            return
        }

        mapWidgetFragmentRef.queueToastMessageModel(
            toastMessageModel = ToastMessageModel.createLevelChangedToastMessage(context)
        )
    }

    internal fun handleUserLevelChangeInCoordinator() {
        val mapWidgetFragmentRef = mapWidgetFragment.get() ?: run {
            Plog.e("MapWidgetFragment is null")
            return
        }
        // Passes the latest position, which may be null or levelless.
        mapWidgetFragmentRef.coordinator?.onUserLevelChanged(lastCalculatedLocation())
    }

    /**
     * Dismisses using a freshly built model, and also closes the determining-location dialog if
     * that is the one on screen.
     */
    private fun hideWalkingImprovesAccuracyToastMessage() {
        getWalkingImprovesAccuracyToastMessageModal()?.let { mapWidgetFragment.get()?.dismissToastMessage(it) }

        // Also dismiss the determining location dialog if it is the one being shown
        val dialog = mapWidgetFragment.get()?.dialog
        if (dialog != null && dialog.id == mapWidgetFragment.get()?.determiningLocationDialogId) {
            dialog.dismiss()
        }
    }

    private fun waitForGracePeriod() {
        Plog.v("- waiting for grace period: ${gracePeriodInSeconds}s")
        val mapWidgetFragmentRef = mapWidgetFragment.get() ?: return
        positionGracePeriodWaiterJob?.cancel()
        // Runs on a new Default-dispatcher scope that is not tied to the fragment's lifecycle, and
        // keeps a strong fragment reference for as long as the coroutine lives.
        positionGracePeriodWaiterJob = CoroutineScope(Dispatchers.Default).launch {
            try {
                // Suspends for up to gracePeriodInSeconds; any Exception, including the
                // CancellationException from cancel(), is only logged, so a cancelled wait still
                // runs the finally block.
                mapWidgetFragmentRef.ptrSiteDataProvider.waitForIndoorLocation(gracePeriodInSeconds)

            } catch (e: Exception) {
                Plog.w("- grace period timeout or error: ${e.message}")
            } finally {
                // Always dismiss the fine tuning location toast message
                mapWidgetFragmentRef.executor.runOnUiThread {
                    // Toast dismissal is posted to the UI thread, but the coordinator call below
                    // runs on the background thread.
                    mapWidgetFragmentRef.trackingModeEventsHandler?.getFineTuningLocationToastMessageModel()?.let {
                        mapWidgetFragmentRef.dismissToastMessage(
                            it
                        )
                    }
                }

                handleUserLevelChangeInCoordinator()
                // Clears the field only if it still refers to this job, so a newer job started by
                // a later call is left in place.
                if (positionGracePeriodWaiterJob === coroutineContext[Job]) {
                    positionGracePeriodWaiterJob = null
                }
            }
        }
    }

    private fun isTracking(): Boolean {
        // Reports false whenever the fragment, map fragment or tracking-mode worker is missing.
        val mapFragment = mapWidgetFragment.get()?.mapFragment ?: return false
        val trackingModeWorker = mapFragment.trackingModeWorker ?: return false
        return trackingModeWorker.isTracking()
    }
}
