/*
 * Turns tracking-mode button taps and map, positioning and wayfinding events into changes of the
 * tracking mode, which lives on the map fragment's tracking-mode worker and is reached through a
 * weak reference to the widget fragment on every access. A button state change is moved to the UI
 * thread and captured as a transition state snapshot: permissions, location services,
 * positioning-disabled flag, active route, current toast type, previous and new mode. That
 * snapshot is evaluated into a rule, which drives the button's expand or collapse and, once the
 * widget's components are shown, a toast. Position, wayfinding, level and gesture events switch
 * the mode directly or through the worker. A tap without a valid position becomes a permission or
 * position error for listeners, and the two "did tap" flags flow from toast tap callbacks into the
 * snapshot until a position is detected.
 */
package com.brabevel.ui.map.handlers

import androidx.lifecycle.Lifecycle
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.ptrOpenLocationSettings
import com.brabevel.core.util.extensions.toHtmlSpanned
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.R
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.TrackingModeTransitionState
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.ui.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.ui.map.workers.TrackingModeWorker
import com.brabevel.ui.util.extensions.setAsWayfindingError
import java.lang.ref.WeakReference

class TrackingModeEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : TrackingModeEventsListener {

    /**
     * Held weakly so this handler does not keep the fragment alive; every use calls get() again,
     * and once the reference is cleared each step that needs the fragment silently does nothing.
     */
    private val mapWidgetFragment: WeakReference<PTRMapWidgetFragment?> = WeakReference(mapWidgetFragment)

    /**
     * Started when wayfinding starts, reset by level changes and map gestures while navigating,
     * and cancelled when wayfinding stops or is cancelled.
     */
    internal var routeTrackingModeFocusHandler = RouteTrackingModeFocusHandler(WeakReference(mapWidgetFragment))

    /**
     * Set by the tap callbacks of the permission-required and services-disabled toasts, read into
     * each transition snapshot, and both cleared again in handleUserPositionDetected.
     */
    internal var didTapLocationPermissionRequiredToast = false
    internal var didTapLocationServicesRequiredToast = false

    private val transitionRules = TrackingModeTransitionRules()
    /**
     * 3000 ms, used as the delay before re-queueing a displaced toast and as the default time a
     * toast keeps the button collapsed.
     */
    private val BUTTON_COLLAPSE_DURATION = 3000L

    override fun onClick() {
        // Marked before the location check, so a tap that only produces a permission error still
        // counts as interaction.
        mapWidgetFragment.get()?.userInteractionOccurred = true

        val location = currentCalculatedLocation

        /**
         * Don't even allow trigger the action to change tracking mode if
         * user location is not available.
         */
        if (location != null && location.isValid()) {
            // With no worker, nextMode() yields null so NO_TRACKING is chosen, but the setter also
            // writes through the missing worker, so nothing changes.
            currentTrackingMode = trackingModeWorker?.nextMode() ?: MapTrackingMode.NO_TRACKING
        } else {
            // No position or an invalid one: the tap is turned into a permission, services or
            // no-position error instead of a mode change.
            handleLocationPermissionError()
        }
    }

    /**
     * Every value is read at the moment of evaluation; a missing Pointr or permission manager
     * counts as no permission and services off, and a missing fragment counts as no active route
     * and no toast.
     */
    private fun createTransitionContext(previousMode: MapTrackingMode, newMode: MapTrackingMode): TrackingModeTransitionState {
        val permissionManager = Pointr.getPointr()?.permissionManager
        val hasLocationPermissions = permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true
        val didTapPermissionToast = didTapLocationPermissionRequiredToast
        val didTapServicesToast = didTapLocationServicesRequiredToast
        val isLocationServicesEnabled = permissionManager?.isLocationServicesEnabled() == true
        val isInDemoMode = PTRMapWidgetFragment.isPositioningDisabled
        // Either a route session or a plain route counts as an active route.
        val hasActiveRoute = mapWidgetFragment.get()?.mapFragment?.currentRouteSession != null ||
                mapWidgetFragment.get()?.mapFragment?.currentRoute != null
        val currentToastType = mapWidgetFragment.get()?.toastMessageEventsHandler?.currentDisplayedToastMessage?.type

        return TrackingModeTransitionState(
            hasLocationPermissions,
            didTapPermissionToast,
            didTapServicesToast,
            isLocationServicesEnabled,
            isInDemoMode,
            hasActiveRoute,
            currentCalculatedLocation,
            currentToastType,
            previousMode,
            newMode
        )
    }

    override fun onMapTrackingModeButtonStateChanged(
        button: PTRMapTrackingModeButton,
        previousState: MapTrackingMode,
        newState: MapTrackingMode
    ) {
        // Re-posts the same call on the map binding's root view so the rest runs on the main
        // thread; if the fragment, map fragment or binding is gone, the event is dropped.
        if (!PointrExecutor.isUiThread()) {
            // run on main thread if it's not already the case.
            mapWidgetFragment.get()?.mapFragment?.mapFragmentBinding?.root?.post {
                onMapTrackingModeButtonStateChanged(button, previousState, newState)
            }
            return
        }

        // Evaluate the transition rule
        val context = createTransitionContext(previousState, newState)
        // The snapshot uses the modes passed in rather than the button's state, so building it
        // before setState does not depend on the button.
        val rule = transitionRules.evaluateTransition(context)

        // Set the button state first
        button.setState(newState)

        // Handle button behavior
        handleButtonBehavior(button, rule)

        // Handle toast behavior once the components are shown
        mapWidgetFragment.get()?.componentsShownTaskHandler?.handle {
            // The toast waits for the components-shown handler; when the fragment is gone no toast
            // is shown at all.
            handleToastBehavior(rule, newState)
        }
    }

    /**
     * Three outcomes when a toast is wanted: button still expanding, toast posted after the
     * remaining time with the button left expanded; button expanded but done, collapse then toast,
     * and re-expand after a positive toast duration; button collapsed, toast at once.
     */
    private fun handleToastBehavior(rule: TrackingModeTransitionRules.TransitionRule, newMode: MapTrackingMode) {
        if (!rule.toastBehavior.shouldShow) {
            return
        }

        // Check if button is expanded and still animating
        val button = mapWidgetFragment.get()?.mapTrackingModeButton
        val isButtonExpanded = button?.isExpanded ?: false
        val remainingExpandDuration = button?.currentExpandDuration ?: 0L
        // A missing button counts as collapsed with 0 ms left, so the toast goes straight out;
        // e.g. expanded with 1200 ms left delays the toast by 1200 ms.
        val isButtonStillExpanding = isButtonExpanded && remainingExpandDuration > 0

        if (isButtonStillExpanding) {
            // Button is still expanding, wait for it to finish before showing toast
            button?.postDelayed({
                showToast(rule, newMode)
            }, remainingExpandDuration)
        } else {
            val shouldWaitForToast = isButtonExpanded

            if (shouldWaitForToast) {
                // Button is expanded, collapse it and show the toast
                val toastDuration = getToastDuration(rule)

                // Both branches collapse and show the toast; they differ only in re-expanding.
                // LOCATION_PERMISSION_REQUIRED gives 0 and the button stays collapsed, while
                // MAP_ROTATION gives 3000 and the button expands again with the same rule after
                // 3000 ms.
                if (toastDuration <= 0L) {
                    button?.collapse(true)
                    showToast(rule, newMode)
                } else {
                    button?.collapse(true)
                    showToast(rule, newMode)

                    // After the toast duration, expand again
                    button?.postDelayed({
                        expandButton(button, rule)
                    }, toastDuration)
                }
            } else {
                // Show toast immediately
                showToast(rule, newMode)
            }
        }
    }

    /**
     * When the rule wants expansion, any displayed toast decides the timing: a toast with duration
     * 0 is dismissed at once and re-queued later, while a timed toast is waited out before the
     * button expands; rules without expansion just collapse the button.
     */
    private fun handleButtonBehavior(button: PTRMapTrackingModeButton, rule: TrackingModeTransitionRules.TransitionRule) {
        // Check if a duration-based toast is currently displayed
        val currentToast = mapWidgetFragment.get()?.toastMessageEventsHandler?.currentDisplayedToastMessage
        val hasDurationBasedToast = currentToast != null && currentToast.duration > 0L

        if (rule.buttonBehavior.shouldExpand) {
            if(currentToast != null) {
                if(!hasDurationBasedToast) {
                    // A toast with no duration would never go away on its own, so it is dismissed
                    // to free the space for the expanded button.
                    mapWidgetFragment.get()?.dismissToastMessage(currentToast)
                    expandButton(button, rule)
                    val currentToastCache = currentToast
                    button.postDelayed({
                        val currentDisplayedToast = mapWidgetFragment.get()?.toastMessageEventsHandler?.currentDisplayedToastMessage
                        // Compares the dismissed toast with whatever is displayed after 3000 ms;
                        // if it is showing again it is not queued a second time.
                        val shouldShowToastMessage = currentToast != currentDisplayedToast
                        if (shouldShowToastMessage) {
                            mapWidgetFragment.get()?.queueToastMessageModelWithEvaluation(currentToastCache)
                        } else {
                            Plog.v("no need to show toast again")
                        }
                    }, BUTTON_COLLAPSE_DURATION)
                } else {
                    // Example: a toast created at 10000 ms with duration 4000 ends at 14000;
                    // checked at 12500 the button expands after 1500 ms, checked at 15000 the
                    // remainder is -1000 so it is dismissed and the button expands now.
                    val dismissTime = currentToast.creationTime + currentToast.duration
                    val remainingWaitTime = dismissTime - System.currentTimeMillis()
                    if(remainingWaitTime <= 0L) { // already expired. Lets just dismiss and show the new one
                        mapWidgetFragment.get()?.dismissToastMessage(currentToast)
                        expandButton(button, rule)
                    } else { // its still visible. Lets wait and expand afterwards.
                        button.postDelayed({
                            expandButton(button, rule)
                        }, remainingWaitTime)
                    }
                }
            } else {
                expandButton(button, rule)
            }
        } else {
            // Animated collapse for every rule that does not ask for expansion.
            button.collapse(true)
        }
    }

    /**
     * Passes all of the rule's button-behavior fields with animation on; shared by the immediate,
     * delayed and post-toast expansions.
     */
    private fun expandButton(button: PTRMapTrackingModeButton, rule: TrackingModeTransitionRules.TransitionRule) {
        button.expand(
            rule.buttonBehavior.expandDuration,
            true,
            rule.buttonBehavior.customText,
            rule.buttonBehavior.customTextResId,
            rule.buttonBehavior.textColor,
            rule.buttonBehavior.textStyle,
            rule.buttonBehavior.maxLines
        )
    }

    /**
     * A 0 result tells handleToastBehavior not to re-expand the button after the permission and
     * services toasts; every other message, including unknown ones, keeps it collapsed for 3000
     * ms.
     */
    private fun getToastDuration(rule: TrackingModeTransitionRules.TransitionRule): Long {
        // Get appropriate duration based on toast type
        return when (rule.toastBehavior.message) {
            "LOCATION_READY" -> BUTTON_COLLAPSE_DURATION
            "MAP_ROTATION" -> BUTTON_COLLAPSE_DURATION
            "LOCATION_PERMISSION_REQUIRED" -> 0L
            "LOCATION_SERVICES_DISABLED" -> 0L
            else -> BUTTON_COLLAPSE_DURATION // Default duration
        }
    }

    /**
     * Needs a live fragment with a context; the rule's message key picks the toast, and each model
     * getter builds a fresh model on each call.
     */
    private fun showToast(rule: TrackingModeTransitionRules.TransitionRule, newMode: MapTrackingMode) {
        val mapFragment = mapWidgetFragment.get() ?: return

        // Get context directly from fragment
        val context = mapFragment.context ?: return

        when (rule.toastBehavior.message) {
            "LOCATION_READY" -> {
                // dismiss the fine tuning toast and show the actual toast for locationReady
                getFineTuningLocationToastMessageModel()?.let {
                    mapFragment.dismissToastMessage(it)
                }

                locationReadyToastMessageModel?.let {
                    mapFragment.queueToastMessageModel(it)
                }
            }
            "LOCATION_PERMISSION_REQUIRED" -> {
                locationPermissionRequiredToastMessageModel?.let {
                    mapFragment.queueToastMessageModel(it)
                }
            }
            "LOCATION_SERVICES_DISABLED" -> {
                locationServicesDisabledToast?.let {
                    mapFragment.queueToastMessageModel(it)
                }
            }
            "MAP_ROTATION" -> {
                // Only POSITION_TRACKING_WITH_ROTATION selects the "on" text; every other new mode
                // selects "off".
                val rotationEnabled = newMode == MapTrackingMode.POSITION_TRACKING_WITH_ROTATION
                mapRotationToastMessageModel?.let {
                    val message = if (rotationEnabled) {
                        context.getString(R.string.map_rotation_on).toHtmlSpanned()
                    } else {
                        context.getString(R.string.map_rotation_off).toHtmlSpanned()
                    }
                    // Plain text and spanned text come from the same HTML string, so both forms of
                    // the toast agree.
                    it.text = message.toString()
                    it.spannableText = message
                    mapFragment.queueToastMessageModel(it)
                }
            }
            else -> {
                // For other toast messages, use the existing method
                mapFragment.advertiseTrackingModeToastMessage(newMode, prevTrackingMode)
            }
        }
    }

    override fun handlePoiHighlighted() {
        // Highlighting a POI always turns tracking off.
        currentTrackingMode = MapTrackingMode.NO_TRACKING
    }

    override fun handleWayfindingStarted() {
        // Deferred until the map fragment is ready. Mode choice: static wayfinding layout gives
        // STATIC_ROUTE_TRACKING; else a position with a level gives ROUTE_TRACKING; else a valid
        // position gives OUTDOOR_ROUTE_TRACKING; otherwise the mode is kept.
        mapWidgetFragment.get()?.mapFragment?.fragmentReadyTaskHandler?.handle {
            currentTrackingMode = if (WayfindingViewLayoutState.Static ==
                mapWidgetFragment.get()?.wayfindingViewModel?.wayfindingViewState?.value?.wayfindingViewLayoutState
            ) {
                MapTrackingMode.STATIC_ROUTE_TRACKING
            } else if (currentCalculatedLocation?.hasLevel() == true) {
                MapTrackingMode.ROUTE_TRACKING
            } else if (currentCalculatedLocation?.isValid() == true) {
                MapTrackingMode.OUTDOOR_ROUTE_TRACKING
            } else {
                currentTrackingMode
            }
            // The focus handler is started whichever mode was chosen, including when the mode is
            // kept unchanged.
            routeTrackingModeFocusHandler.start()
        }
    }

    override fun handleUserPositionLost() {
        trackingModeWorker?.switchModeWhenUserLocationIsNotAvailable()
    }

    /**
     * isValidLocation is the caller's wayfinding-validity flag and is passed on unchanged,
     * separate from the position.isValid() check that decides whether anything is switched.
     */
    override fun handleUserPositionDetected(isValidLocation: Boolean) {
        val position = currentCalculatedLocation

        // A position means the permission and services warnings no longer apply, so both are
        // dismissed and their tap flags cleared.
        locationPermissionRequiredToastMessageModel?.let {
            mapWidgetFragment.get()?.dismissToastMessage(it)
        }

        locationServicesDisabledToast?.let {
            mapWidgetFragment.get()?.dismissToastMessage(it)
        }

        // Reset the flags
        didTapLocationPermissionRequiredToast = false
        didTapLocationServicesRequiredToast = false

        if (position != null && position.isValid()) {
            // Positions with a level take the indoor path, those without take the GPS path; an
            // invalid or null position only gets the dismissals and flag reset.
            when (position.hasLevel()) {
                true -> {
                    handleIndoorPosition(isValidLocation)
                }

                false -> {
                    handleGpsPosition(isValidLocation)
                }
            }
        }
    }

    // method will only be executed when there's an actual subject
    private fun handleIndoorPosition(isPositionValidForWayfinding: Boolean) {
        // The route session is preferred over the plain route; either one means wayfinding
        // tracking is restored through handleWayfindingStarted, which also restarts the focus
        // handler.
        val route =
            mapWidgetFragment.get()?.mapFragment?.currentRouteSession
                ?: mapWidgetFragment.get()?.mapFragment?.currentRoute
        if (route == null) {
            trackingModeWorker?.switchModeWhenUserLocationIsAvailable(
                isPositionValidForWayfinding
            )
        } else {
            handleWayfindingStarted()
        }
    }

    // method will only be executed when there's an actual subject
    private fun handleGpsPosition(isPositionValidForWayfinding: Boolean) {
        // Outdoor positions valid for wayfinding also queue the fine-tuning toast before the mode
        // is switched.
        if (isPositionValidForWayfinding) {
            getFineTuningLocationToastMessageModel()?.let {
                mapWidgetFragment.get()?.queueToastMessageModel(it)
            }
        }

        val route =
            mapWidgetFragment.get()?.mapFragment?.currentRouteSession
                ?: mapWidgetFragment.get()?.mapFragment?.currentRoute

        if (route == null) {
            trackingModeWorker?.switchModeWhenUserLocationIsAvailable(
                isPositionValidForWayfinding
            )
        } else {
            handleWayfindingStarted()
        }

    }

    override fun handleWayfindingCancelled() {
        routeTrackingModeFocusHandler.cancel()

        trackingModeWorker?.let { mgr ->
            if (currentCalculatedLocation != null) {
                mgr.enabledTrackingModes = listOf(
                    MapTrackingMode.POSITION_TRACKING,
                    MapTrackingMode.POSITION_TRACKING_WITH_ROTATION
                )

                mgr.currentTrackingMode = MapTrackingMode.NO_TRACKING
            } else {
                mgr.enabledTrackingModes = listOf(MapTrackingMode.NOT_AVAILABLE)
                mgr.currentTrackingMode = MapTrackingMode.NOT_AVAILABLE
            }
        }
    }

    override fun handleWayfindingStopped() {
        routeTrackingModeFocusHandler.cancel()
        val position = currentCalculatedLocation
        // With a position, its validity is passed to the worker; with no position the
        // not-available switch is used, which does nothing when the worker is also missing.
        if (position != null && trackingModeWorker != null) {
            trackingModeWorker?.switchModeWhenUserLocationIsAvailable(
                position.isValid()
            )
        } else {
            trackingModeWorker?.switchModeWhenUserLocationIsNotAvailable()
        }
    }

    override fun handleLevelChange() {
        // The focus handler is reset only while navigating, but tracking is switched off in every
        // case; the three handlers below follow the same steps.
        if (trackingModeWorker?.isNavigating() == true) {
            routeTrackingModeFocusHandler.reset()
        }
        setFocusOff()
    }

    override fun handleLevelSelectorClicked() {
        if (trackingModeWorker?.isNavigating() == true) {
            routeTrackingModeFocusHandler.reset()
        }
        setFocusOff()
    }

    override fun handleMapScroll() {
        if (trackingModeWorker?.isNavigating() == true) {
            routeTrackingModeFocusHandler.reset()
        }
        setFocusOff()
    }

    override fun handleMapRotation() {
        if (trackingModeWorker?.isNavigating() == true) {
            routeTrackingModeFocusHandler.reset()
        }
        setFocusOff()
    }

    private fun setFocusOff() {
        // Any mode other than NO_TRACKING, route modes included, is replaced by NO_TRACKING, and
        // the fine-tuning toast is dismissed with it; when tracking is already off, nothing
        // happens.
        if (currentTrackingMode != MapTrackingMode.NO_TRACKING) {
            getFineTuningLocationToastMessageModel()?.let {
                mapWidgetFragment.get()?.dismissToastMessage(it)
            }

            currentTrackingMode = MapTrackingMode.NO_TRACKING
        }
    }

    /**
     * Causes are checked in order: approximate-only permission without while-in-use, then no
     * location permission, then services off, else no position; with no permission manager nothing
     * is reported.
     */
    internal fun handleLocationPermissionError() {
        val permissionManager = Pointr.getPointr()?.permissionManager
        permissionManager?.let { pmanager ->
            val error: ErrorCause =
                if (pmanager.hasLocationPermissionNotPrecise && !pmanager.hasLocationPermissionWhileInUse) {
                    ErrorCause.AccuracyAuthorizationNotGranted
                } else if (!pmanager.hasLocationPermissionAlwaysOrWhileInUse) {
                    ErrorCause.LocationPermissionsNotGranted
                } else if (!pmanager.isLocationServicesEnabled()) {
                    ErrorCause.LocationServicesNotEnabled
                } else {
                    ErrorCause.NoPosition
                }

            // With positioning disabled and no tracking available, the cause is overridden to
            // NoPosition whatever the permissions say.
            if (
            // positioning disabled and no tracking available: report no position
                PTRMapWidgetFragment.isPositioningDisabled
                && currentTrackingMode == MapTrackingMode.NOT_AVAILABLE
            ) {
                val errorCause = ErrorCause.NoPosition
                showPermissionError(errorCause, createPermissionAction(errorCause, pmanager))
            } else {
                when (error) {
                    // Disabled services lead to a services request through the activity instead of
                    // an error; without an activity nothing happens.
                    ErrorCause.LocationServicesNotEnabled -> {
                        (mapWidgetFragment.get()?.activity)?.let {
                            pmanager.requestLocationService(it)
                        }
                    }

                    else -> {
                        showPermissionError(
                            error,
                            createPermissionAction(error, pmanager)
                        )
                    }
                }
            }
        }
    }

    /**
     * The returned action re-checks permissions when it runs, opening location settings only if
     * the permission is still missing then; every other cause yields an action that does nothing.
     */
    private fun createPermissionAction(
        error: ErrorCause,
        permissionManager: PermissionManager
    ): () -> Unit = {
        when (error) {
            ErrorCause.LocationPermissionsNotGranted -> {
                if (!permissionManager.hasLocationPermissionAlwaysOrWhileInUse) {
                    (mapWidgetFragment.get()?.activity)?.let {
                        it.ptrOpenLocationSettings()
                    }
                }
            }

            ErrorCause.AccuracyAuthorizationNotGranted -> {
                if (
                    !permissionManager.hasLocationPermissionWhileInUse
                    && permissionManager.hasLocationPermissionNotPrecise) {
                    (mapWidgetFragment.get()?.activity)?.let {
                        it.ptrOpenLocationSettings()
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Wraps the cause as a wayfinding UI error tagged for tracking-mode changes and attaches it to
     * PTRError.NoPosition, which is what listeners receive.
     */
    private fun showPermissionError(error: ErrorCause, action: () -> Unit) {
        val ptrUIError = PTRUIError(error)

        ptrUIError.errorIntent = ErrorIntent.TRACKING_MODE_CHANGE
        ptrUIError.setAsWayfindingError(action)

        val ptrError = PTRError.NoPosition
        ptrError.ptrUIError = ptrUIError

        // advertise the error on the main thread, only while the activity is resumed
        mapWidgetFragment.get()?.executor?.runOnUiThread {
            val state =
                mapWidgetFragment.get()?.activity?.lifecycle?.currentState
            // Only a resumed activity counts; a null lifecycle state, e.g. no activity, drops the
            // error.
            val shouldAdvertise =
                state !== null && state.isAtLeast(
                    Lifecycle.State.RESUMED
                )

            if (shouldAdvertise) {
                // Only listeners that are MapWidgetEventsListener receive onFailure; others are
                // skipped by the safe cast.
                mapWidgetFragment.get()?.advertise {
                    (it as? MapWidgetEventsListener)?.onFailure(
                        ptrError
                    )
                }
            }
        }
    }

    /**
     * Reads and writes go through the worker; without one, reads return NOT_AVAILABLE and writes
     * are dropped.
     */
    var currentTrackingMode: MapTrackingMode
        get() = trackingModeWorker?.currentTrackingMode
            ?: MapTrackingMode.NOT_AVAILABLE
        set(trackingMode) {
            trackingModeWorker?.currentTrackingMode = trackingMode
        }

    /**
     * Resolved anew on each access so a replaced or cleared map fragment is always followed.
     */
    private val trackingModeWorker: TrackingModeWorker?
        get() = mapWidgetFragment.get()?.mapFragment?.trackingModeWorker

    /**
     * Built anew on each read; the tap callback sets the permission flag and puts the button back
     * in its initial state, which triggers a new state change through this handler. Null when the
     * fragment or its context is gone.
     */
    internal val locationPermissionRequiredToastMessageModel: ToastMessageModel?
        get() {
            val fragment = mapWidgetFragment.get() ?: return null
            fragment.context?.run {

                return ToastMessageModel.createLocationPermissionRequiredToast(this, fragment) {
                    didTapLocationPermissionRequiredToast = true
                    mapWidgetFragment.get()?.mapTrackingModeButton?.triggerInitialState()
                }

            }
            return null
        }

    /**
     * Same pattern as the permission toast, but the tap callback sets the services flag.
     */
    internal val locationServicesDisabledToast: ToastMessageModel?
        get() {
            val fragment = mapWidgetFragment.get() ?: return null
            fragment.context?.run {

                return ToastMessageModel.createLocationServicesDisabledToast(this, fragment) {
                    didTapLocationServicesRequiredToast = true
                    mapWidgetFragment.get()?.mapTrackingModeButton?.triggerInitialState()
                }

            }
            return null
        }

    internal val locationReadyToastMessageModel: ToastMessageModel?
        get() {
            mapWidgetFragment.get()?.context?.run {
                return ToastMessageModel.createLocationReadyToastMessageModel(
                    this
                )
            }

            return null
        }

    internal val mapRotationToastMessageModel: ToastMessageModel?
        get() {
            mapWidgetFragment.get()?.context?.run {
                // Created with false; showToast overwrites its text for the actual rotation state
                // before queueing it.
                return ToastMessageModel.createMapRotationToastMessageModel(
                    false,
                    this
                )
            }

            return null
        }

    /**
     * Built anew on each call, so callers that dismiss it pass a new instance each time.
     */
    internal fun getFineTuningLocationToastMessageModel(): ToastMessageModel? {
        mapWidgetFragment.get()?.context?.run {
            return ToastMessageModel.createFineTuningLocationToastMessageModel(this)
        }

        return null
    }

    // placed here and not on TrackingModeWorker since it's a convenience for the likes of this handler
    private val currentCalculatedLocation: CalculatedPosition?
        get() = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition

    /**
     * Mirrors currentTrackingMode: backed by the worker, NOT_AVAILABLE without one, writes dropped
     * without one.
     */
    internal var prevTrackingMode: MapTrackingMode
        get() = trackingModeWorker?.prevTrackingMode
            ?: MapTrackingMode.NOT_AVAILABLE
        set(prevTrackingMode) {
            trackingModeWorker?.prevTrackingMode = prevTrackingMode
        }

}
