/*
 * Maps a tracking-mode transition snapshot to a single TransitionRule that tells the caller
 * whether to expand the tracking button (with which text, colours, style and duration) and whether
 * to show a toast. Each rule except the default is built once per instance as a field, so the
 * theme colours they hold are read from PTRMapWidgetFragment.theme when the instance is created
 * and not updated afterward. evaluateTransition walks an ordered chain of conditions, and the
 * first one that holds picks the rule.
 */
package com.brabevel.ui.map.handlers

import android.graphics.Typeface
import com.brabevel.ui.R
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.TrackingModeRuleName
import com.brabevel.ui.map.models.TrackingModeTransitionState
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal class TrackingModeTransitionRules {

    /**
     * Unlike the other rules, this is built anew on each call; it neither expands the button nor
     * shows a toast.
     */
    private fun getDefaultRule() = TransitionRule(
        name = TrackingModeRuleName.DEFAULT,
        buttonBehavior = ButtonBehavior(shouldExpand = false, customText = ""),
        toastBehavior = ToastBehavior(shouldShow = false)
    )

    // GPS-related rules
    private val locationPermissionRequiredRule = TransitionRule(
        name = TrackingModeRuleName.LOCATION_PERMISSION_REQUIRED,
        buttonBehavior = ButtonBehavior(shouldExpand = false, customText = ""),
        toastBehavior = ToastBehavior(shouldShow = true, message = "LOCATION_PERMISSION_REQUIRED")
    )

    private val locationServicesDisabledRule = TransitionRule(
        name = TrackingModeRuleName.LOCATION_SERVICES_DISABLED,
        buttonBehavior = ButtonBehavior(shouldExpand = false, customText = ""),
        toastBehavior = ToastBehavior(shouldShow = true, message = "LOCATION_SERVICES_DISABLED")
    )

    private val fineTuningActiveRule = TransitionRule(
        name = TrackingModeRuleName.FINE_TUNING_ACTIVE,
        buttonBehavior = ButtonBehavior(shouldExpand = false, customText = ""),
        toastBehavior = ToastBehavior(shouldShow = false)
    )

    private val gpsFirstStateChangeRule = TransitionRule(
        name = TrackingModeRuleName.GPS_FIRST_STATE_CHANGE,
        buttonBehavior = ButtonBehavior(shouldExpand = false, customText = ""),
        toastBehavior = ToastBehavior(shouldShow = false)
    )

    // Navigation-related rules
    private val navigationActiveRule = TransitionRule(
        name = TrackingModeRuleName.NAVIGATION_ACTIVE,
        buttonBehavior = ButtonBehavior(shouldExpand = false, customText = ""),
        toastBehavior = ToastBehavior(shouldShow = false)
    )

    // State transition rules
    private val focusOffRule = TransitionRule(
        name = TrackingModeRuleName.FOCUS_OFF,
        buttonBehavior = ButtonBehavior(
            shouldExpand = true,
            customTextResId = R.string.focus_off,
            customIconTintColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
            textColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
            textStyle = Typeface.BOLD,
            maxLines = 2
        ),
        toastBehavior = ToastBehavior(shouldShow = false)
    )

    private val firstIndoorPositionRule = TransitionRule(
        name = TrackingModeRuleName.FIRST_INDOOR_POSITION,
        buttonBehavior = ButtonBehavior(shouldExpand = false, customText = ""),
        toastBehavior = ToastBehavior(shouldShow = true, message = "LOCATION_READY")
    )

    private val rotationToggleRule = TransitionRule(
        name = TrackingModeRuleName.ROTATION_TOGGLE,
        buttonBehavior = ButtonBehavior(shouldExpand = false, customText = ""),
        toastBehavior = ToastBehavior(shouldShow = true, message = "MAP_ROTATION")
    )

    private val notAvailableRule = TransitionRule(
        name = TrackingModeRuleName.NOT_AVAILABLE,
        buttonBehavior = ButtonBehavior(
            shouldExpand = true,
            customTextResId = R.string.no_location,
            textColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
            textStyle = Typeface.BOLD,
            maxLines = 1
        ),
        toastBehavior = ToastBehavior(shouldShow = false)
    )

    private val positionTrackingRule = TransitionRule(
        name = TrackingModeRuleName.POSITION_TRACKING,
        buttonBehavior = ButtonBehavior(
            shouldExpand = true,
            expandDuration = 3000L,
            customTextResId = R.string.focus_on,
            textColor = PTRMapWidgetFragment.theme.themeColor.v1000,
            textStyle = Typeface.BOLD,
            maxLines = 2
        ),
        toastBehavior = ToastBehavior(shouldShow = false)
    )

    private val routeTrackingRule = TransitionRule(
        name = TrackingModeRuleName.ROUTE_TRACKING,
        buttonBehavior = ButtonBehavior(shouldExpand = false, customText = ""),
        toastBehavior = ToastBehavior(shouldShow = false)
    )

    /**
     * Branch order is the priority: with location services off, the toast not dismissed and
     * positioning enabled, the services rule wins even while navigating or switching modes.
     */
    fun evaluateTransition(transitionState: TrackingModeTransitionState): TransitionRule {
        return when {
            // Priority 1: GPS/Location issues
            !transitionState.isLocationServicesEnabled && !transitionState.didDismissLocationServiceRequiredToast && !transitionState.isPositioningDisabled -> {
                locationServicesDisabledRule
            }

            // A null or invalid position both count as "no valid position", so a valid position
            // suppresses the permission toast even when permission is missing.
            !transitionState.hasLocationPermission && transitionState.currentPosition?.isValid() != true && !transitionState.didDismissLocationPermissionToast && !transitionState.isPositioningDisabled -> {
                locationPermissionRequiredRule
            }

            // Priority 2: Fine-tuning location toast
            transitionState.currentToastType == "FINE_TUNING_LOCATION" -> {
                // Matched by exact string, so any other toast type falls through to the mode-based
                // checks.
                fineTuningActiveRule
            }

            // Priority 3: GPS first state change (outdoor location detected, no indoor position yet)
            transitionState.currentPosition != null && transitionState.currentPosition.isValid() && !transitionState.currentPosition.hasLevel() && transitionState.previousMode == MapTrackingMode.NOT_AVAILABLE -> {
                // Needs a valid position with no level right after NOT_AVAILABLE; since it is
                // checked before navigation and focus, such a first outdoor fix gives a silent
                // rule whatever the new mode is.
                gpsFirstStateChangeRule
            }

            // Priority 4: Navigation active (any mode while navigating)
            transitionState.isNavigating -> {
                // While navigating, every mode-based rule below is skipped, so focus-off, rotation
                // and NOT_AVAILABLE feedback are not shown.
                navigationActiveRule
            }

            // Priority 5: Focus state changes
            transitionState.newMode == MapTrackingMode.NO_TRACKING -> {
                // Checked before the first-indoor check, so NOT_AVAILABLE to NO_TRACKING with an
                // indoor position still gives focus-off, not the LOCATION_READY toast.
                focusOffRule
            }

            // Priority 6: Transition to having indoor position (first indoor position)
            transitionState.currentPosition?.hasLevel() == true && transitionState.previousMode == MapTrackingMode.NOT_AVAILABLE && transitionState.newMode != MapTrackingMode.NOT_AVAILABLE -> {
                // Example: previous NOT_AVAILABLE, new POSITION_TRACKING and a position with a
                // level give the LOCATION_READY toast instead of the expanded focus-on button.
                firstIndoorPositionRule
            }

            // Priority 7: Toggle between tracking modes (rotation on/off)
            (transitionState.previousMode == MapTrackingMode.POSITION_TRACKING && transitionState.newMode == MapTrackingMode.POSITION_TRACKING_WITH_ROTATION) ||
                    (transitionState.previousMode == MapTrackingMode.POSITION_TRACKING_WITH_ROTATION && transitionState.newMode == MapTrackingMode.POSITION_TRACKING) -> {
                // Only a direct switch between the two position-tracking variants gets here; the
                // toast replaces the focus-on button expansion that the same new mode would
                // otherwise get.
                rotationToggleRule
            }

            // Priority 8: Regular mode changes
            transitionState.newMode == MapTrackingMode.NOT_AVAILABLE -> {
                // Expands the button with the no-location text on one line and, unlike focus-off,
                // sets no icon tint.
                notAvailableRule
            }

            transitionState.newMode == MapTrackingMode.POSITION_TRACKING || transitionState.newMode == MapTrackingMode.POSITION_TRACKING_WITH_ROTATION -> {
                // Both tracking variants share the only rule with a non-zero expandDuration
                // (3000L); every other rule keeps the default 0L.
                positionTrackingRule
            }

            transitionState.newMode == MapTrackingMode.ROUTE_TRACKING ||
                    transitionState.newMode == MapTrackingMode.OUTDOOR_ROUTE_TRACKING ||
                    transitionState.newMode == MapTrackingMode.STATIC_ROUTE_TRACKING -> {
                // All three route-tracking modes stay silent: no expansion and no toast.
                routeTrackingRule
            }

            else -> {
                // Reached by any remaining mode or state that none of the earlier branches
                // matched.
                getDefaultRule()
            }
        }
    }

    // Data classes for rule configuration
    data class TransitionRule(
        val name: TrackingModeRuleName,
        val buttonBehavior: ButtonBehavior,
        val toastBehavior: ToastBehavior
    )

    /**
     * Rules that do not expand the button pass an empty customText; expanding rules pass
     * customTextResId instead and leave customText null.
     */
    data class ButtonBehavior(
        val shouldExpand: Boolean,
        val expandDuration: Long = 0L,
        val customText: String? = null,
        val customTextResId: Int? = null,
        val customIconResId: Int? = null,
        val customIconTintColor: Int? = null,
        val textColor: Int? = null,
        val textStyle: Int? = null,
        val maxLines: Int = 1
    )

    /**
     * message is a key string, set only by the rules that show a toast and null otherwise.
     */
    data class ToastBehavior(
        val shouldShow: Boolean,
        val message: String? = null
    )
}
