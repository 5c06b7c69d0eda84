/*
 * Fills a PTRUIError with the title, message, image, buttons and step list for a given cause or
 * map-loading stage, then turns it into the model a PTRDialog shows. The setAs functions only
 * write fields of the error in place, and any field a branch does not assign keeps its earlier
 * value, so calling two of them in turn can mix their results. toPTRDialogModel reads those fields
 * back. It falls back to the generic error image, title and message when one is null, and it wraps
 * each button so that a click first dismisses the dialog and then runs that button's action.
 */
package com.brabevel.ui.util.extensions

import android.content.Context
import com.brabevel.core.util.models.PTRButtonModel
import com.brabevel.core.util.models.PTRUIDialogType
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.R
import com.brabevel.ui.map.views.helper_views.PTRDialog

/**
 * Each of these three getters returns the stored resource id or, when it is null, the matching
 * generic one; toPTRDialogModel applies the same fallbacks itself rather than calling them.
 */
fun PTRUIError.getDrawableResId(): Int {
    return drawableResId ?: R.drawable.error_generic
}

fun PTRUIError.getMessageStringId(): Int {
    return messageStringId ?: R.string.ptr_error_message_generic
}

fun PTRUIError.getTitleStringId(): Int {
    return titleStringId ?: R.string.ptr_error_title_generic
}

/**
 * Matches on cause and handles only the two Bluetooth causes; for any other cause no branch runs
 * and the error is left unchanged. primaryButtonAction goes to the primary button, while the
 * secondary Dismiss button gets an empty action, so clicking it only dismisses the dialog.
 */
internal fun PTRUIError.setAsBluetoothError(
    primaryButtonAction: () -> Unit
) {
    when {
        // This branch assigns no dialogType or closeButtonModel, so whatever values those fields
        // already held stay in place.
        this.cause == ErrorCause.BluetoothNotEnabled -> {
            this.titleStringId = R.string.bluetooth_services_title
            this.messageStringId = R.string.bluetooth_services_description
            this.drawableResId = R.drawable.ic_no_bluetooth_permission
            this.primaryButtonModel =
                PTRButtonModel(R.string.enable_bluetooth, primaryButtonAction)
            this.secondaryButtonModel =
                PTRButtonModel(R.string.dismiss) { }
        }
        this.cause == ErrorCause.BluetoothPermissionsNotGranted -> {
            this.titleStringId = R.string.bluetooth_permission_title
            this.messageStringId = R.string.bluetooth_services_description
            this.drawableResId = R.drawable.ic_no_bluetooth_permission
            this.primaryButtonModel =
                PTRButtonModel(R.string.go_to_settings, primaryButtonAction)
            this.secondaryButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.dialogType =
                PTRUIDialogType.Step(listOf(
                    R.string.step_app_settings,
                    R.string.step_permissions,
                    R.string.step_bluetooth,
                    R.string.step_allow
                ))
        }
    }
}

/**
 * Matches on errorCause and has an else branch, so every cause gets some content; causes not
 * listed get the route-unavailable texts. primaryButtonAction may be null, and then the buttons it
 * is passed to carry no action, so a click through toPTRDialogButtonModel only dismisses.
 */
internal fun PTRUIError.setAsWayfindingError(
    primaryButtonAction: (() -> Unit)? = null
) {
    when (errorCause) {
        // This is the only branch here that sets both a secondary and a close button.
        ErrorCause.LocationPermissionsNotGranted -> {
            this.titleStringId = R.string.location_permission_title
            this.messageStringId = R.string.location_permission_description
            this.drawableResId = R.drawable.ic_location_access
            this.primaryButtonModel =
                PTRButtonModel(R.string.go_to_settings, primaryButtonAction)
            this.secondaryButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.dialogType =
                PTRUIDialogType.Step(listOf(
                    R.string.step_app_settings,
                    R.string.step_permissions,
                    R.string.step_location,
                    R.string.step_only_while_use
                ))
            this.closeButtonModel =
                PTRButtonModel(R.string.dismiss) { }
        }
        // This branch and the next three assign no closeButtonModel, so a close button set by an
        // earlier call stays on the error.
        ErrorCause.LocationServicesNotEnabled -> {
            this.titleStringId = R.string.location_services_disabled_title
            this.messageStringId = R.string.location_services_disabled_message
            this.drawableResId = R.drawable.ic_no_location_services
            this.primaryButtonModel =
                PTRButtonModel(R.string.go_to_settings, primaryButtonAction)
            this.secondaryButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.dialogType =
                PTRUIDialogType.Step(listOf(
                    R.string.step_app_settings,
                    R.string.step_location,
                    R.string.step_location_on
                ))
        }
        ErrorCause.BluetoothNotEnabled -> {
            this.titleStringId = R.string.bluetooth_services_title
            this.messageStringId = R.string.bluetooth_services_description
            this.drawableResId = R.drawable.ic_no_bluetooth_permission
            this.primaryButtonModel =
                PTRButtonModel(R.string.enable_bluetooth, primaryButtonAction)
            this.secondaryButtonModel =
                PTRButtonModel(R.string.dismiss) { }
        }
        ErrorCause.BluetoothPermissionsNotGranted -> {
            this.titleStringId = R.string.bluetooth_permission_title
            this.messageStringId = R.string.bluetooth_services_description
            this.drawableResId = R.drawable.ic_no_bluetooth_permission
            this.primaryButtonModel =
                PTRButtonModel(R.string.go_to_settings, primaryButtonAction)
            this.secondaryButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.dialogType =
                PTRUIDialogType.Step(
                    listOf(
                        R.string.step_app_settings,
                        R.string.step_permissions,
                        R.string.step_bluetooth,
                        R.string.step_allow
                    ))
        }
        ErrorCause.AccuracyAuthorizationNotGranted -> {
            this.titleStringId = R.string.precise_location_permission_title
            this.messageStringId = R.string.precise_location_permission_description
            this.drawableResId = R.drawable.ic_precise_location
            this.primaryButtonModel =
                PTRButtonModel(R.string.go_to_settings, primaryButtonAction)
            this.secondaryButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.dialogType =
                PTRUIDialogType.Step(
                    listOf(
                        R.string.step_app_settings,
                        R.string.step_permissions,
                        R.string.step_location,
                        R.string.step_precise_location
                    ))
        }
        // NoPosition, WayFindingOnlyWorksOnSite and the else branch clear the secondary button and
        // offer a close button instead.
        ErrorCause.NoPosition -> {
            this.titleStringId = R.string.location_not_found_title
            this.messageStringId = R.string.location_not_found_desc
            this.drawableResId = R.drawable.ic_no_position
            this.primaryButtonModel =
                PTRButtonModel(R.string.ok, primaryButtonAction)
            this.closeButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.secondaryButtonModel = null
        }
        // The Explore map button gets an empty action, so primaryButtonAction is not attached here
        // or in the else branch; through toPTRDialogButtonModel a click just dismisses the dialog.
        ErrorCause.WayFindingOnlyWorksOnSite -> {
            this.titleStringId = R.string.wayfinding_campus_title
            this.messageStringId = R.string.wayfinding_campus_message
            this.drawableResId = R.drawable.ic_wayfinding_only_campus
            this.primaryButtonModel =
                PTRButtonModel(R.string.explore_map) { }
            this.closeButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.secondaryButtonModel = null
        }
        else -> {
            this.titleStringId = R.string.route_unavailable_title
            this.messageStringId = R.string.route_unavailable_description
            this.drawableResId = R.drawable.ic_route_unavailable
            this.primaryButtonModel =
                PTRButtonModel(R.string.explore_map) { }
            this.closeButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.secondaryButtonModel = null
        }
    }
}

/**
 * Sets the error data for the provided [SHOW_API_STAGES]
 * @param stage The [SHOW_API_STAGES] for which to set the data for the error
 * @param primaryButtonAction The primary button action
 */
internal fun PTRUIError.setAsShowApiError(
    stage: SHOW_API_STAGES,
    primaryButtonAction: (() -> Unit)? = null
) {
    // Built once for the Building, Level, Poi and Category stages. MapNotRenderedFully gets a Try
    // again button wired to primaryButtonAction, and any other cause gets an Explore map button
    // with an empty action. Site ignores this value and always builds its own Try again button.
    val primaryButton = if (this.errorCause == ErrorCause.MapNotRenderedFully) {
        PTRButtonModel(R.string.try_again, primaryButtonAction)
    } else {
        PTRButtonModel(R.string.explore_map) { }
    }

    // Set before the when, so even a stage that falls into the empty else branch leaves the error
    // with this title while keeping all its other fields; Category later replaces it.
    this.titleStringId = R.string.content_not_available

    when (stage) {
        // Site always offers a retry through primaryButtonAction and clears both the secondary and
        // close buttons, whatever the cause.
        SHOW_API_STAGES.Site -> {
            this.messageStringId = R.string.content_not_available_site_message
            this.drawableResId = R.drawable.error_generic
            this.primaryButtonModel =
                PTRButtonModel(R.string.try_again, primaryButtonAction)
            this.secondaryButtonModel = null
            this.closeButtonModel = null
        }
        SHOW_API_STAGES.Building -> {
            // For any cause other than MapNotRenderedFully the action runs right away during this
            // call, not on a click. Example: Building with cause NoPosition runs the action now
            // and shows Explore map plus a Dismiss close button. Building with MapNotRenderedFully
            // runs nothing yet and shows Try again bound to the action, with no close button.
            if (this.errorCause != ErrorCause.MapNotRenderedFully) {
                primaryButtonAction?.invoke()
            }
            this.titleStringId = R.string.content_not_available
            this.messageStringId = R.string.content_not_available_building_message
            this.drawableResId = R.drawable.error_generic
            this.primaryButtonModel = primaryButton
            this.secondaryButtonModel = null
            // A close button appears only when the primary button is not the retry one, so the
            // retry dialog can only be left through Try again.
            this.closeButtonModel = if (this.errorCause != ErrorCause.MapNotRenderedFully) {
                PTRButtonModel(R.string.dismiss) { }
            } else {
                null
            }
        }
        SHOW_API_STAGES.Level -> {
            // Same flow as Building; only the message differs, and Level and Poi share the same
            // location message.
            if (this.errorCause != ErrorCause.MapNotRenderedFully) {
                primaryButtonAction?.invoke()
            }
            this.titleStringId = R.string.content_not_available
            this.messageStringId = R.string.content_not_available_location_message
            this.drawableResId = R.drawable.error_generic
            this.primaryButtonModel = primaryButton
            this.secondaryButtonModel = null
            this.closeButtonModel = if (this.errorCause != ErrorCause.MapNotRenderedFully) {
                PTRButtonModel(R.string.dismiss) { }
            } else {
                null
            }
        }
        SHOW_API_STAGES.Poi -> {
            if (this.errorCause != ErrorCause.MapNotRenderedFully) {
                primaryButtonAction?.invoke()
            }
            this.titleStringId = R.string.content_not_available
            this.messageStringId = R.string.content_not_available_location_message
            this.drawableResId = R.drawable.error_generic
            this.primaryButtonModel = primaryButton
            this.secondaryButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.secondaryButtonModel = null
            this.closeButtonModel = if (this.errorCause != ErrorCause.MapNotRenderedFully) {
                PTRButtonModel(R.string.dismiss) { }
            } else {
                null
            }
        }
        // Category follows the same flow but replaces the shared title with its own title and
        // message.
        SHOW_API_STAGES.Category -> {
            if (this.errorCause != ErrorCause.MapNotRenderedFully) {
                primaryButtonAction?.invoke()
            }
            this.titleStringId = R.string.quick_access_category_title
            this.messageStringId = R.string.quick_access_category_message
            this.drawableResId = R.drawable.error_generic
            this.primaryButtonModel = primaryButton
            this.secondaryButtonModel =
                PTRButtonModel(R.string.dismiss) { }
            this.secondaryButtonModel = null
            this.closeButtonModel = if (this.errorCause != ErrorCause.MapNotRenderedFully) {
                PTRButtonModel(R.string.dismiss) { }
            } else {
                null
            }
        }
        else -> {}
    }
}

/**
 * Resolves the button text resource through context and builds a click handler that dismisses the
 * dialog before invoking action. When action is null the click only dismisses, and the handler's
 * second argument is ignored.
 */
fun PTRButtonModel.toPTRDialogButtonModel(context: Context): PTRDialog.PtrDialogButtonModel {
    return PTRDialog.PtrDialogButtonModel(context.getString(this.buttonText)) { dialog, _ ->
        dialog.dismiss()
        this.action?.invoke()
    }
}

/**
 * Image, title and message use the same fallbacks as the three getters, a null button model gives
 * a null dialog button, and errorCode is passed through unchanged. Call this after a setAs
 * function, since it only reads the fields those fill in and resolves the strings at that moment.
 */
internal fun PTRUIError.toPTRDialogModel(context: Context): PTRDialog.PtrDialogModel {
    return PTRDialog.PtrDialogModel(
        this.drawableResId ?: R.drawable.error_generic,
        context.getString(this.titleStringId ?: R.string.ptr_error_title_generic),
        context.getString(this.messageStringId ?: R.string.ptr_error_message_generic),
        this.primaryButtonModel?.toPTRDialogButtonModel(context),
        this.secondaryButtonModel?.toPTRDialogButtonModel(context),
        this.closeButtonModel?.toPTRDialogButtonModel(context),
        this.errorCode
    )
}
