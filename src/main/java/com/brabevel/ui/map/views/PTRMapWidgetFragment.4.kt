package com.brabevel.ui.map.views

import android.os.Build
import com.brabevel.core.configuration.UserInterfaceConfiguration
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.ptrOpenLocationSettings
import com.brabevel.core.util.models.PTRButtonModel
import com.brabevel.core.util.models.PTRUIDialogType
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.core.util.models.error.getAnalyticsDescription
import com.brabevel.ui.R
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.models.events_listeners.ErrorEventsListener
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.notificationDialog.DialogRequest
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialogManager
import com.brabevel.ui.util.extensions.setAsBluetoothError
import com.brabevel.ui.util.extensions.toPTRDialogModel

class PTRMapWidgetFragment : PTRFragment() {
    /**
     * Tasks queued here run only once the handler is released elsewhere, so failures reported
     * through handleFailure wait for that point.
     */
    private val obReadyTaskHandler = PendingTasksHandler()

    /**
     * Falls back to 0 when Pointr or its analytics manager is not available yet.
     */
    val totalMapUsageTime: Int
        get() = pointr?.analyticsManager?.totalMapUseTimeSeconds ?: 0

    private val userInterfaceConfiguration: UserInterfaceConfiguration?
        get() = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration

    private fun handleError(error: PTRUIError) {
        // With positioning disabled no dialog is ever shown: a NAVIGATE intent with a destination
        // opens the static wayfinding setup with no start point, and every other error is dropped.
        if (isPositioningDisabled) {
            (error.errorIntent as? ErrorIntent.NAVIGATE)?.destination?.also { destination ->
                advertise { listener ->
                    (listener as? StaticWayfindingSetupEventsListener)?.onStaticWayfindingSetupShow(null, destination)
                }
            }
        } else {
            when (error.cause) {
                // The button action checks the permission again at tap time, so settings open only
                // if it is still missing; a null permission manager makes the check false and the
                // tap does nothing.
                ErrorCause.LocationPermissionsNotGranted -> {
                    // handle error and go to setting if the permission is not granted
                    error.primaryButtonModel =
                        error.primaryButtonModel?.copy(action = {
                            val permissionManager = Pointr.getPointr()?.permissionManager
                            if (permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == false) {
                                requireActivity().ptrOpenLocationSettings()
                            }
                        })
                }
                // Settings open only when while-in-use access is missing and only imprecise access
                // is held; a null manager does nothing.
                ErrorCause.AccuracyAuthorizationNotGranted -> {
                    error.primaryButtonModel = error.primaryButtonModel?.copy(
                        action = {
                            val permissionManager = Pointr.getPointr()?.permissionManager
                            if (permissionManager?.hasLocationPermissionWhileInUse == false &&
                                permissionManager.hasLocationPermissionNotPrecise == true
                            ) {
                                requireActivity().ptrOpenLocationSettings()
                            }
                        }
                    )
                }
                ErrorCause.LocationServicesNotEnabled -> {
                    // An empty action, so this button only closes the dialog.
                    error.closeButtonModel = PTRButtonModel(R.string.dismiss) {}

                    // ask the system to enable the location service
                    error.primaryButtonModel = error.primaryButtonModel?.copy(
                        action = {
                            val permissionManager = Pointr.getPointr()?.permissionManager
                            permissionManager?.requestLocationService(requireActivity())
                        }
                    )
                }
                ErrorCause.BluetoothPermissionsNotGranted -> {
                    error.closeButtonModel = PTRButtonModel(R.string.dismiss) {}

                    error.primaryButtonModel = error.primaryButtonModel?.copy(
                        action = {
                            val permissionManager = Pointr.getPointr()?.permissionManager
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && permissionManager != null) {
                                permissionManager.requestBluetoothPermission(
                                    requireActivity(),
                                    PermissionManager.BLUETOOTH_SCAN_PERMISSION_REQUEST_CODE
                                )
                            }
                        }
                    )
                }
                ErrorCause.BluetoothNotEnabled -> {
                    error.closeButtonModel = PTRButtonModel(R.string.dismiss) {}

                    // A null primary button stays null after the copy, so no primary button is
                    // added for this cause.
                    error.primaryButtonModel = error.primaryButtonModel?.copy(
                        action = {
                            Pointr.getPointr()?.permissionManager?.requestBluetoothService()
                        }
                    )
                }

                // Returns without showing any dialog; the static wayfinding setup replaces it when
                // a destination exists.
                ErrorCause.WayFindingOnlyWorksOnSite -> {
                    val destination = (error.errorIntent as? ErrorIntent.NAVIGATE)?.destination
                    if (destination != null) {
                        advertise { listener ->
                            (listener as? StaticWayfindingSetupEventsListener)?.also {
                                Plog.v("calling onReadyToCalculateRouteShow with null starting point and destination: $destination")
                                it.onStaticWayfindingSetupShow(null, destination)
                            }
                        }
                    } else {
                        Plog.w("No destination for error: $error")
                    }

                    return
                }
                ErrorCause.NoIndoorPosition -> {
                    val destination =
                        (error.errorIntent as? ErrorIntent.NAVIGATE)?.destination
                    if (destination != null) {
                        // A missing site or wayfinding configuration counts as mode 1, which shows
                        // nothing.
                        val wayfindingMode =
                            Pointr.getPointr()?.configurationManager?.getSiteConfiguration(
                                destination.position.siteIdentifier
                            )?.wayfindingConfiguration?.wayfindingMode ?: 1
                        // Show the static wayfinding setup only for wayfinding modes other than 1
                        if (wayfindingMode != 1) {
                            advertise { listener ->
                                (listener as? StaticWayfindingSetupEventsListener)?.also {
                                    Plog.v("calling onReadyToCalculateRouteShow with null starting point and destination: $destination")
                                    it.onStaticWayfindingSetupShow(null, destination)
                                }
                            }
                        }
                    } else {
                        Plog.w("No destination for error: $error")
                    }
                    // No dialog is shown for this cause, whatever the wayfinding mode.
                    return
                }
                else -> {
                    Plog.v("No action needed for error cause: ${error.cause.name}")
                }
            }

            // A NAVIGATE intent with a destination offers step-by-step directions as a fallback,
            // except when the route itself could not be calculated.
            if (error.errorIntent is ErrorIntent.NAVIGATE) {
                Plog.v("error intent is: NAVIGATE, setting secondary button action to continue with step by step directions")
                val destination = (error.errorIntent as? ErrorIntent.NAVIGATE)?.destination
                if (destination != null) {
                    if (error.cause != ErrorCause.CouldntCalculateRoute) {
                        error.secondaryButtonModel =
                            PTRButtonModel(R.string.continue_with_step_by_step_direcitions) {
                                PTRStepByStepInstructionView.instance(
                                    destination.position,
                                    TabType.WAYFINDING
                                ).also {
                                    // Lets this fragment receive the tracked user actions of the
                                    // step-by-step view.
                                    it.setTrackedUserActionsListener(this)
                                }.showInFragment(this)
                            }
                    }
                } else {
                    Plog.e("destination is null in error intent, cannot proceed")
                    if (error.dialogType == PTRUIDialogType.Classic) {
                        Plog.v("Showing classic error dialog for error: $error")
                        MapWidgetNotificationDialogManager.enqueue(
                            DialogRequest.ErrorDialog(
                                error.toPTRDialogModel(requireContext()),
                                false,
                                requireContext()
                            )
                        )
                    } else {
                        Plog.v("Showing stepped warning dialog for error: $error")
                        MapWidgetNotificationDialogManager.enqueue(
                            DialogRequest.SteppedWarningDialog(error, requireContext())
                        )
                    }
                    // The dialog is enqueued just above, so returning here stops it from being
                    // enqueued a second time below.
                    return
                }
            }
            if (error.dialogType == PTRUIDialogType.Classic) {
                Plog.v("Showing classic error dialog for error: $error")
                MapWidgetNotificationDialogManager.enqueue(
                    DialogRequest.ErrorDialog(
                        error.toPTRDialogModel(requireContext()),
                        false,
                        requireContext()
                    )
                )
            } else {
                Plog.v("Showing stepped warning dialog for error: $error")
                MapWidgetNotificationDialogManager.enqueue(
                    DialogRequest.SteppedWarningDialog(error, requireContext())
                )
            }
        }
    }

    fun handleBluetoothStateAction() {
        // A missing Pointr instance counts as no permission, which reports
        // BluetoothPermissionsNotGranted.
        val bluetoothPermission =
            pointr?.permissionManager?.hasBluetoothPermission == true

        val bluetoothConnectPermission =
            pointr?.permissionManager?.hasBluetoothConnectPermission == true

        val services = pointr?.permissionManager?.isBluetoothServicesEnabled() == true

        val error = when {
            bluetoothPermission && bluetoothConnectPermission ->
                if (services) {
                    // Both permissions granted and Bluetooth on: nothing to report.
                    return
                } else {
                    PTRUIError(ErrorCause.BluetoothNotEnabled)
                }
            else -> PTRUIError(ErrorCause.BluetoothPermissionsNotGranted)
        }.also {
            it.errorIntent = ErrorIntent.SHOW_SITE
            // Request the bluetooth service when both permissions are granted, otherwise open the settings page
            it.setAsBluetoothError {
                // State is read again at tap time because permissions or Bluetooth may change
                // while the dialog is open.
                if (pointr?.permissionManager?.hasBluetoothPermission == true &&
                    pointr?.permissionManager?.hasBluetoothConnectPermission == true
                ) {
                    if (pointr?.permissionManager?.isBluetoothServicesEnabled() != true) {
                        pointr?.permissionManager?.requestBluetoothService()
                    }
                } else {
                    requireActivity().ptrOpenLocationSettings()
                }
            }

            val unexpectedError = PTRError.NoBluetooth
            unexpectedError.ptrUIError = it

            advertise { listener ->
                (listener as? ErrorEventsListener)?.onError(unexpectedError)
            }
        }
    }

    fun handleFailure(ptrError: PTRError, onComplete: (String) -> Unit) {
        Plog.v("Waiting for ob to finish before handling failure.")
        // Both the listener broadcast and onComplete are deferred; onComplete gets the UI error
        // message, or the analytics description when there is none.
        obReadyTaskHandler.handle {
            advertise { listener ->
                (listener as? ErrorEventsListener)?.onError(ptrError)
            }
            onComplete(ptrError.ptrUIError?.message ?: ptrError.getAnalyticsDescription())
        }
    }
}
