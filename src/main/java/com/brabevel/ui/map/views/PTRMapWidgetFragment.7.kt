package com.brabevel.ui.map.views

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import com.brabevel.core.analytics.model.PTRAnalyticsEventMarkMyCarActionStatus
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.extensions.ptrHandleLocationRequest
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.handlers.MapEventsHandler
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.gone
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.maprefactor.model.MarkMyCarDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.bluedot_overlay.BlueDotOverlayView
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

class PTRMapWidgetFragment : PTRFragment() {

    private var mapFragment: PTRMapFragment? = null
    private var coordinator: MapWidgetCoordinator? = null
    private var blueDotOverlayView: BlueDotOverlayView? = null
    private var markCarPositionWaiterJob: Job? = null
    private var searchFragment: SearchFragment? = null
    private var localMapEventsHandler: MapEventsHandler? = null
    private lateinit var componentsShownTaskHandler: PendingTasksHandler
    private lateinit var obReadyTaskHandler: PendingTasksHandler



    private fun resetToDefaultViewingState() {
        coordinator?.onPoiDetailDismissed()
    }

    private fun replaceWidgetFragment(fragmentManager: FragmentManager, containerViewId: Int) {
        // Any fragment already under the tag is removed first, so at most one widget fragment
        // carries it.
        fragmentManager.findFragmentByTag(FRAGMENT_TAG)?.let { existingFragment ->
            fragmentManager.beginTransaction().remove(existingFragment).commit()
        }
        fragmentManager.beginTransaction()
            .replace(containerViewId, this, FRAGMENT_TAG)
            .commit()
    }

    private fun removeAnalyticsListeners() {
        val listener = pointr?.analyticsManager as? SearchEventsListener
        listener?.let { removeListener(it) }
    }

    private fun isEdgeToEdgeEnabled(): Boolean {
        return widgetConfig.ptrMapWidgetDisplaySpecs.isEdgeToEdgeEnabled
    }

    private fun isFullScreen(): Boolean {
        return widgetConfig.ptrMapWidgetDisplaySpecs.isFullScreen
    }

    private fun hideWidgetComponents() {
        mapWidgetBinding?.let {
            it.cloudView.isVisible = true
            searchFragment?.hide()
            it.levelSelectorView.isVisible = false
            it.exitBtn.isVisible = false
            it.infoButton.isVisible = false
            // Invisible rather than gone, so these views keep their layout space.
            it.mapTrackingModeChangeView.isInvisible = true
            it.markMyCarBtn.isInvisible = true
            // The handler is stashed before being cleared so it can be put back when the
            // components are shown again.
            mapEventsHandler?.let { handler -> localMapEventsHandler = handler }
            mapEventsHandler = null
            mapFragment?.mapEventsWorker = null
            coordinator?.onLevelSelectorVisibilityChanged(false)
            it.pinControlView.isGone = true
            setComponentContainerBottomMargin(0)
            // Tasks queued on this handler wait again until the components are shown.
            componentsShownTaskHandler.isReady().set(false)
        } ?: Plog.e("ViewBinding is null")
    }

    private fun isOnBoardingEnabled(): Boolean {
        // The widget setting overrides the SDK setting; when neither is set, onboarding is on.
        return widgetConfig.isOnboardingEnabled ?: userInterfaceConfiguration?.isOnboardingEnabledForSdk ?: true
    }

    /**
     * False when no Pointr instance exists or the state is unset.
     */
    internal fun isOnBoardingFinished() = pointr?.onboardingState == true

    internal fun isSplashScreenEnabled(): Boolean {
        // The widget setting overrides the SDK setting; when neither is set, no splash screen is
        // shown.
        return widgetConfig.isSplashScreenEnabled ?: userInterfaceConfiguration?.isSplashScreenEnabledForSdk ?: false
    }

    private fun isAnalyticsEnabled(): Boolean {
        return pointr?.configurationManager?.globalConfiguration?.analyticsConfiguration?.isEnabled == true
    }

    private fun isGeofenceNotificationsEnabled(): Boolean {
        return geofenceConfiguration?.isGeofenceNotificationsEnabled ?: false
    }

    private fun noBlueDot() {
        blueDotOverlayView?.let { blueDot -> blueDot.isVisible = false }
    }

    private fun noBlueDotNoLocation() {
        noBlueDot()
        blueDotOverlayView?.let { blueDot -> blueDot.contentDescription = "...false" }
    }

    internal fun handleWayfindingShownState(newState: WayfindingViewState) {
        mapWidgetBinding?.apply {
            wayfindingView?.let { wayFindingView ->
                newState.route?.let { route ->
                    Plog.v("Showing route")
                    wayFindingView.show(
                        route,
                        newState.wayfindingViewLayoutState is WayfindingViewLayoutState.Static
                    )
                }
            }
        }
    }

    internal fun handleWayfindingHiddenState(newState: WayfindingViewState) {
        Plog.v("Wayfinding hidden state handled in PTRMapWidgetFragment: $newState")
        val isStatic = newState.previousWayfindingViewLayoutState == WayfindingViewLayoutState.Static
        // Hidden without arrival counts as a cancellation, even if the route was static.
        if (!newState.didArrive) {
            wayfindingCancelledWhileInProgress()
        } else {
            wayfindingCompleted(
                destinationFeature = newState.destinationFeature,
                wasStatic = isStatic
            )
        }
        mapWidgetBinding?.wayfindingView?.binding?.wayfindingFooterView?.resetToDefaultConstraints()
        // Advertising resumes only after a static route preview ends.
        if (isStatic) {
            advertise { }
        }
    }

    // The bottom inset also covers the keyboard while it is shown
    private fun mergedInsetsForOurUse(windowInsets: WindowInsetsCompat): Insets {
        val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
        val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
        val navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

        // With the keyboard shown, the largest of the three bottom insets wins, e.g. ime 900, nav
        // 48, system 48 gives 900. Once it hides, the result falls back to 48.
        val bottomInset =
            if (imeVisible) max(imeInsets.bottom, max(navInsets.bottom, systemInsets.bottom)) else max(navInsets.bottom, systemInsets.bottom)
        return Insets.of(systemInsets.left, systemInsets.top, systemInsets.right, bottomInset)
    }

    var locationServiceRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Bluetooth is only requested when both Bluetooth permissions are held and the adapter is
        // off; otherwise onboarding continues. bluetoothEnableLauncher must be initialized before
        // this callback fires.
        if (pointr?.permissionManager?.hasBluetoothPermission == true &&
            pointr?.permissionManager?.isBluetoothServicesEnabled() == false &&
            pointr?.permissionManager?.hasBluetoothConnectPermission == true
        ) {
            bluetoothEnableLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        } else {
            obReadyTaskHandler.runPendingOperations()
        }
    }
    private val postNotificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        pointr?.notificationPermissionAsked = true
    }
    internal lateinit var bluetoothEnableLauncher: ActivityResultLauncher<Intent>

    /**
     * Any result, granted or denied, marks onboarding as done. Each exit path below either asks
     * for Bluetooth or runs the pending onboarding tasks, never both.
     */
    private var permissionsRequests = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        pointr?.onboardingState = true
        if (pointr?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true) {
            trackingModeEventsHandler?.locationPermissionRequiredToastMessageModel?.let { model ->
                dismissToastMessage(model)
            }
            mapFragment?.trackingModeWorker?.let { worker ->
                val curPos = pointr?.positioningManager?.currentCalculatedPosition
                // The tracking mode only switches when a valid position already exists; without
                // one, the current mode is kept.
                if (curPos != null && curPos.isValid) {
                    worker.switchModeWhenUserLocationIsAvailable(true)
                }
            }
        }
        // The key is present whenever notifications were part of the request, whether or not the
        // user granted it.
        if (permissions.containsKey(Manifest.permission.POST_NOTIFICATIONS)) {
            pointr?.notificationPermissionAsked = true
        }
        // Location permission is granted but the service is off, so the service prompt runs first.
        // The Bluetooth check and pending tasks move into its callback, and the return stops them
        // from running twice.
        if (pointr?.permissionManager?.isLocationServicesEnabled() == false &&
            pointr?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true
        ) {
            requireActivity().ptrHandleLocationRequest { location ->
                if (location != null) {
                    mapFragment?.mapView?.setGpsPosition(location, false)
                }
                if (pointr?.permissionManager?.hasBluetoothPermission == true &&
                    pointr?.permissionManager?.isBluetoothServicesEnabled() == false &&
                    pointr?.permissionManager?.hasBluetoothConnectPermission == true
                ) {
                    bluetoothEnableLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                } else {
                    obReadyTaskHandler.runPendingOperations()
                }
            }
            return@registerForActivityResult
        }
        if (pointr?.permissionManager?.hasBluetoothPermission == true &&
            pointr?.permissionManager?.isBluetoothServicesEnabled() == false &&
            pointr?.permissionManager?.hasBluetoothConnectPermission == true
        ) {
            bluetoothEnableLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            return@registerForActivityResult
        }
        obReadyTaskHandler.runPendingOperations()
    }

    internal fun saveMarkCarPosition(markMyCarSheet: MarkMyCarBottomSheet, mapWidgetBinding: FragmentMapWidgetBinding, newState: MarkMyCarViewState) {
        markMyCarSheet.saveLocation()
        Pointr.getPointr()?.analyticsManager?.addMarkMyCarEvent(PTRAnalyticsEventMarkMyCarActionStatus.Marked)
        mapWidgetBinding.carPinView.gone()
        // After editing an existing mark the car stays selected; a fresh mark closes the sheet.
        if (newState.previousMarkMyCarDetailsViewLayoutState == MarkMyCarDetailsViewLayoutState.Edit) {
            Plog.e("- Previously editing my car and saved it, so we go back to previous state")
            coordinator?.onSelectMyCar()
        } else {
            // Hide sheet since we saved it after marking.
            Plog.v("- Previously marking my car and saved it, so we hide the sheet")
            coordinator?.onCloseMarkMyCar(pointr?.myCarFeature)
        }
        // The layer is shown again after the layout state changes.
        markMyCarSheet.showLayer()
    }

    fun markMyCarConfirmedAction(onComplete: (String) -> Unit, ptrDialog: PTRDialog?) {
        Plog.v("Marking my car confirmed")
        val positionType = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition?.type
        when (positionType) {
            CalculatedPosition.PositionType.INDOOR -> {
                Plog.v("- indoor position acquired already")
                ptrDialog?.dismiss()
                if (!widgetConfig.isMarkMyCarEnabled) {
                    val errorMessage = "Mark my car feature is disabled."
                    onComplete.invoke(errorMessage)
                } else {
                    handleMarkCarAction {
                        onComplete.invoke("")
                    }
                }
            }
            else -> {
                Plog.v("No indoor position, wait for grace period to acquire")
                markCarPositionWaiterJob?.cancel()
                // Cancels any earlier waiter so only one polling job can mark the car or report a
                // failure at a time.
                markCarPositionWaiterJob = CoroutineScope(Dispatchers.IO)
                    .launch {
                        var timeWaited = 0L
                        val myCarMarkerWaitTime = 10_000L
                        // A grace period of 0 skips the loop and reports the error at once.
                        var myCarMarkGracePeriod = widgetConfig.myCarMarkGracePeriod.toLong().takeIf {
                            // a negative grace period falls back to the default wait time
                            it >= 0
                        } ?: myCarMarkerWaitTime
                        // Polls every 250 ms until a valid position appears or the grace period
                        // runs out; a 3000 ms grace period gives at most 12 checks. Any valid
                        // position ends the wait, not only an indoor one.
                        while (isActive && timeWaited < myCarMarkGracePeriod) {
                            if (Pointr.getPointr()?.positioningManager?.currentCalculatedPosition?.isValid == true) {
                                Plog.v("- Valid position acquired")
                                withContext(Dispatchers.Main) {
                                    ptrDialog?.dismiss()
                                    handleMarkCarAction {
                                        onComplete.invoke("")
                                    }
                                }
                                // Cancelling its own job here makes the isActive check after the
                                // loop false, so no error is reported after a successful mark.
                                markCarPositionWaiterJob?.cancel()
                                break
                            }
                            timeWaited += 250L
                            delay(250L)
                        }
                        // Still active only when the grace period ran out; a dismissal or a
                        // success cancels the job first.
                        if (markCarPositionWaiterJob?.isActive == true) {
                            val errorMessage = "Your position could not be determined outdoors or is not yet set."
                            Plog.w(errorMessage)
                            withContext(Dispatchers.Main) {
                                // Both dialog buttons stay disabled while the toast and the
                                // callback run, then are re-enabled.
                                ptrDialog?.getPositiveButton()?.disable()
                                ptrDialog?.getNegativeButton()?.disable()
                                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
                                onComplete.invoke(errorMessage)
                                ptrDialog?.getPositiveButton()?.enable()
                                ptrDialog?.getNegativeButton()?.enable()
                            }
                        }
                    }
            }
        }
    }

    fun markMyCarDismissedAction(onComplete: ((String?) -> Unit)?) {
        Plog.v("Dismissed mark my car dialog")
        // Stops a pending position wait so a late fix cannot mark the car after the dialog is
        // gone.
        markCarPositionWaiterJob?.cancel()
        markCarPositionWaiterJob = null
        mapWidgetBinding?.markMyCarSheet?.let { sheet ->
            advertise {
                sheet.onCancel()
            }
            // The callback only runs when the mark-my-car sheet exists.
            onComplete?.invoke(null)
        }
    }

    companion object {
        private const val FRAGMENT_TAG = "PTRMapWidgetFragment"

        @JvmStatic
        fun newInstanceWithUri(fragmentManager: FragmentManager, containerId: Int, configuration: PTRMapWidgetConfiguration, uri: Uri): PTRMapWidgetFragment {
            val fragment = PTRMapWidgetFragment()
            // Configuration and deep link are set before the transaction is committed, so they are
            // in place when the fragment's lifecycle starts.
            fragment.widgetConfig = configuration
            fragment.actionableDeepLinkUri = uri
            fragment.replaceWidgetFragment(fragmentManager, containerId)
            return fragment
        }
    }
}
