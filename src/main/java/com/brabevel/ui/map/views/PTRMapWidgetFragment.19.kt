package com.brabevel.ui.map.views

import android.Manifest
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.updateLayoutParams
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.R
import com.brabevel.ui.R.string
import com.brabevel.ui.R.style
import com.brabevel.ui.map.handlers.LevelSelectorEventsHandler
import com.brabevel.ui.map.handlers.MapEventsHandler
import com.brabevel.ui.map.handlers.MapWidgetEventsHandler
import com.brabevel.ui.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.ui.map.handlers.PoiDetailsEventsHandler
import com.brabevel.ui.map.handlers.PositionUpdatesEventsHandler
import com.brabevel.ui.map.handlers.RouteEventsHandler
import com.brabevel.ui.map.handlers.RouteSummaryEventsHandler
import com.brabevel.ui.map.handlers.SearchEventsHandler
import com.brabevel.ui.map.handlers.StaticWayfindingSetupEventsHandler
import com.brabevel.ui.map.handlers.ToastMessageEventsHandler
import com.brabevel.ui.map.handlers.TrackingModeEventsHandler
import com.brabevel.ui.map.handlers.WayfindingEventsHandler
import com.brabevel.ui.map.helpers.PTRHandler
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.preparingContentToastMessageModel
import com.brabevel.ui.map.helpers.extensions.updatingContentToastMessageModel
import com.brabevel.ui.map.helpers.extensions.upToDateContentToastMessageModel
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRDialog.PtrDialogButtonModel
import com.brabevel.ui.map.views.helper_views.PTRDialog.PtrDialogModel
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.notificationDialog.DialogRequest
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialogManager
import com.brabevel.ui.map.views.onboarding.OnBoardingDialog
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton
import kotlinx.coroutines.Job

/*
Map widget screen: holds the map, search and tracking mode views, the widget's event handlers,
and shows the widget's dialogs and toast messages.
 */
class PTRMapWidgetFragment : PTRFragment() {

    lateinit var widgetConfig: PTRMapWidgetConfiguration

    val fragmentReadyTaskHandler = PendingTasksHandler()
    /**
     * Tasks queued here wait until Mark My Car onboarding is finished; fragmentReadyTaskHandler
     * holds those waiting on the fragment itself.
     */
    private val obReadyTaskHandler = PendingTasksHandler()

    internal var mapWidgetEventsHandler by PTRHandler<MapWidgetEventsHandler>()

    var searchEventsHandler by PTRHandler<SearchEventsHandler>()

    var poiDetailsEventsHandler by PTRHandler<PoiDetailsEventsHandler>()

    var markMyCarEventsHandler by PTRHandler<MarkMyCarDetailsEventsHandler>()

    var routeSummaryEventsHandler by PTRHandler<RouteSummaryEventsHandler>()

    var levelSelectorEventsHandler by PTRHandler<LevelSelectorEventsHandler>()

    var wayfindingEventsHandler by PTRHandler<WayfindingEventsHandler>()

    var routeEventsHandler by PTRHandler<RouteEventsHandler>()

    var mapEventsHandler by PTRHandler<MapEventsHandler>()

    var markMyCarButtonEventsHandler by PTRHandler<MarkMyCarButtonEventsListener>()

    var staticWayfindingSetupEventsHandler by PTRHandler<StaticWayfindingSetupEventsHandler>()

    var positionUpdatesEventsHandler by PTRHandler<PositionUpdatesEventsHandler>()

    var trackingModeEventsHandler by PTRHandler<TrackingModeEventsHandler>()

    var toastMessageEventsHandler by PTRHandler<ToastMessageEventsHandler>()

    val executor = PointrExecutor()
    internal lateinit var ptrSiteDataProvider: PTRSiteDataProvider

    /**
     * Registered when the fragment is constructed, because activity result launchers must be
     * registered before the fragment is started. The callback ignores the grant results:
     * onboarding is marked done and the queued tasks run whether permissions were granted or
     * denied.
     */
    private val permissionsRequests: ActivityResultLauncher<Array<String>> =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                pointr?.setOnboardingState(true)
                obReadyTaskHandler.runPendingOperations()
            }

    var uri: Uri? = null

    internal var userSelectedSite: Site? = null
    internal var userSelectedBuilding: Building? = null
    internal var userSelectedLevel: Level? = null

    internal var isNavigating = false
    internal var isNavigationCancelled = false

    var mapFragment: PTRMapFragment? = null
    var searchFragment: SearchFragment? = null
    var mapTrackingModeButton: PTRMapTrackingModeButton? = null
    /**
     * Only setting true is logged; resetting to false is silent.
     */
    var userInteractionOccurred: Boolean = false
    set(value) {
        if (value) Plog.v("User interaction occurred")
        field = value
    }

    internal var markCarPositionWaiterJob: Job? = null

    internal fun setLoading(isLoading: Boolean) {
        // Re-dispatches itself to the UI thread and returns, so the body below only ever runs
        // there.
        if (PointrExecutor.isUiThread().not()) {
            executor.runOnUiThread { setLoading(isLoading) }
            return
        }

        // Without a binding, the request is dropped rather than queued.
        mapWidgetBinding?.apply {
            fragmentReadyTaskHandler.handle {
                ptrProgress?.apply {
                    if (isLoading) show() else hide()
                }
            }
        }
    }

    /**
     * Prompts the Mark My car dialog
     *
     * @param (action) Invoked via the primary action button
     * @param (dismissAction) Invoked via the secondary
     */
    internal fun showMarkMyCarDialog(
            action: ((DialogInterface) -> Unit)?,
            dismissAction: (() -> Unit)?,
    ) {
        val model = PtrDialogModel(
                imageResId = R.drawable.ic_parking_overlay,
                title = resources.getString(R.string.mark_your_parking_location_str),
                subtitle = resources.getString(R.string.find_your_car_later_str),
                primaryButton = PtrDialogButtonModel(text = resources.getString(R.string.mark_my_car_description_str)) { dialog, _ ->
                    action?.invoke(dialog)
                },
                secondaryButton = PtrDialogButtonModel(text = resources.getString(R.string.dismiss)) { dialog, _ ->
                    dialog.dismiss()
                    // The dialog is dismissed before the callback runs.
                    dismissAction?.invoke()
                }
        )

        // Enqueued at once, unlike the car-away dialog, which waits for fragment readiness. With
        // no context, the dialog is silently dropped.
        context?.let {
            val request = DialogRequest.MMCDialog(model, it)
            MapWidgetNotificationDialogManager.enqueue(request)
        }
    }

    internal fun showCarPositionFarFromUserPositionDialog(
            action: (() -> Unit)?,
            dismissAction: (() -> Unit)?,
    ) {
        // Deferred until the fragment is ready, so resources and context are read at that later
        // time.
        fragmentReadyTaskHandler.handle {
            val model = PtrDialogModel(imageResId = R.drawable.error_generic,
                    title = resources.getString(R.string.mmc_user_away_from_car_popup_title),
                    subtitle = getString(R.string.mmc_user_away_from_car_popup_description),
                    primaryButton = PtrDialogButtonModel(text = resources.getString(R.string.confirm_str)) { dialog, _ ->
                        dialog.dismiss()
                        action?.invoke()
                    },
                    secondaryButton = PtrDialogButtonModel(text = resources.getString(R.string.rate_feedback_go_back)) { dialog, _ ->
                        dialog.dismiss()
                        dismissAction?.invoke()
                    }
            )
            context?.let {
                val request = DialogRequest.CarAwayFromUserPositionDialog(model, it)
                MapWidgetNotificationDialogManager.enqueue(request)
            }
        }
    }


    private val necessaryPermissionList: List<String>
        get() {
            val permissionsToRequest = ICoreAppClass.getEnumeratedRequestablePermissions()
                    .toMutableList()

            // Background location stays in the request only on API 30 (R) and above; on older
            // versions it is dropped from the list.
            if (permissionsToRequest.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                permissionsToRequest.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }

            val notificationPermission = Manifest.permission.POST_NOTIFICATIONS
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so below
            // that it is filtered out instead of being requested.
            return if (permissionsToRequest.contains(notificationPermission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionsToRequest.filter { it != notificationPermission }
            } else {
                permissionsToRequest
            }

        }

    internal fun showMarkMyCarOnboarding() {
        ptrOnBoardingDialog?.dismiss()

        val permissionsToRequest = necessaryPermissionList

        // With nothing to request, no dialog is shown: onboarding is marked done and the tasks
        // waiting on it run at once, the same outcome as the permission callback.
        if (permissionsToRequest.isEmpty()) {
            pointr?.setOnboardingState(true)
            obReadyTaskHandler.runPendingOperations()
            return
        }
        val parent = context ?: return

        val onBoardingDialog = OnBoardingDialog(
                context = parent,
                applicationTitle = appTitle,
                imageRes = R.drawable.ic_parking_overlay,
                title = getString(R.string.mark_your_parking_location_str),
                body = getString(R.string.mmc_onboarding_description),
                buttonTitle = getString(R.string.proceed),
                privacyPolicyUrl = privacyPolicyLink,
                isGeofenceEnabled = isGeofenceNotificationsEnabled,
                onClick = { permissionsRequests.launch(permissionsToRequest.toTypedArray()) }
        )
        // Not cancelable by back press or outside touch, so the button, and the permission
        // callback it triggers, is the only way the onboarding-ready tasks get released.
        onBoardingDialog.setCancelable(false)
        onBoardingDialog.setCanceledOnTouchOutside(false)
        ptrOnBoardingDialog = onBoardingDialog

        fragmentReadyTaskHandler.handle {
            ptrOnBoardingDialog?.show()
        }
    }

    internal fun showNoCarMarkedDialog(action: (() -> Unit)?) {
        // Waits on onboarding, not on fragment readiness: runs only after the permission result or
        // an empty permission list.
        obReadyTaskHandler.handle {
            val model = PtrDialogModel(imageResId = R.drawable.ic_parking_overlay,
                    title = resources.getString(R.string.no_car_marked_title_str),
                    subtitle = resources.getString(R.string.no_car_marked_desc_str),
                    primaryButton = PtrDialogButtonModel(text = resources.getString(R.string.explore_map)) { dialog, _ ->
                        dialog.dismiss()
                        // Both buttons run the same action after dismissing.
                        action?.invoke()
                    },
                    secondaryButton = PtrDialogButtonModel(text = resources.getString(R.string.dismiss)) { dialog, _ ->
                        dialog.dismiss()
                        action?.invoke()
                    }
            )
            context?.let {
                val request = DialogRequest.MMCDialog(model, it)
                MapWidgetNotificationDialogManager.enqueue(request)
            }
        }

    }

    fun setPointrBrandRelativeBottomMargin(
            marginBottom: Int, animated: Boolean,
            duration: Long,
            onComplete: (() -> Unit)?,
    ) {
        // If the binding or brandView is null, no margin changes and onComplete is not invoked.
        run {
            mapWidgetBinding?.brandView
        }?.let {
            setBottomMargin(
                    it, marginBottom, animated, duration, onComplete
            )
        }
    }

    internal fun showMarkCarConfirmDeleteDialog() {
        // Posted to the view, so nothing is shown if there is no view. The context is rechecked
        // when the post runs, since the fragment may have detached by then.
        view?.post {
            val context = context ?: return@post

            AlertDialog.Builder(context, style.Theme_UiWidgets_Dialogs_Alert)
                .setTitle(R.string.removing_parking_location_title)
                .setMessage(R.string.removing_parking_location_body)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
                .apply {
                    // Text appearances are applied after show(), because the title, message and
                    // button views exist only once the dialog is shown. Null-safe calls cover
                    // views the dialog lacks.
                    findViewById<TextView>(android.R.id.title)?.setTextAppearance(style.TextAppearance_UiWidgets_Dialog_Title)
                    findViewById<TextView>(android.R.id.message)?.setTextAppearance(style.TextAppearance_UiWidgets_Dialog_Body)
                    getButton(AlertDialog.BUTTON_POSITIVE)?.setTextAppearance(style.TextAppearance_UiWidgets_Dialog_Body)
                    getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextAppearance(style.TextAppearance_UiWidgets_Dialog_Body)
                }
        }
    }

    internal fun showDataLoadMessages(ptrDataLoadState: PtrDataLoadState) {
        fragmentReadyTaskHandler.handle {
            // The task may run after the fragment is detached; requireContext would throw then.
            if (isAdded.not()) return@handle

            // Each state dismisses the other two content toasts before its own is queued, so only
            // one content-state toast is meant to be visible.
            val message = when (ptrDataLoadState) {
                PtrDataLoadState.PREPARING -> {
                    dismissToastMessage(
                            toastMessage = updatingContentToastMessageModel(
                                    requireContext()
                            )
                    )
                    dismissToastMessage(
                            toastMessage = upToDateContentToastMessageModel(
                                    requireContext()
                            )
                    )
                    preparingContentToastMessageModel(requireContext())
                }

                PtrDataLoadState.UPDATING -> {
                    dismissToastMessage(
                            toastMessage = preparingContentToastMessageModel(
                                    requireContext()
                            )
                    )
                    dismissToastMessage(
                            toastMessage = upToDateContentToastMessageModel(
                                    requireContext()
                            )
                    )
                    updatingContentToastMessageModel(requireContext())
                }

                PtrDataLoadState.UPTO_DATE -> {
                    dismissToastMessage(
                            toastMessage = updatingContentToastMessageModel(
                                    requireContext()
                            )
                    )
                    dismissToastMessage(
                            toastMessage = preparingContentToastMessageModel(
                                    requireContext()
                            )
                    )
                    upToDateContentToastMessageModel(requireContext())
                }
            }

            queueToastMessageModel(message)
        }
    }

    /**
     * Shows the toast on the UI thread while the fragment is still added.
     */
    private fun showToastMessage(toastMessage: ToastMessageModel) {
        executor.runOnUiThread {
            // Checked when the task runs on the UI thread, since the fragment may have been
            // removed since it was posted.
            if (!isAdded) return@runOnUiThread

            context?.let { context ->
                createToastMessage(context, toastMessage, requireView())
                        .show()
            }
        }
    }

    internal fun queueToastMessageModel(toastMessageModel: ToastMessageModel) {
        // With a handler set, display is delegated to it. Otherwise, any pending exit timers of
        // the three content wrapper toasts are cancelled and the toast is shown directly.
        if (toastMessageEventsHandler != null) {
            toastMessageEventsHandler?.onMessageToast(
                    toastMessage = toastMessageModel,
                    toastDelay = 0L,
                    shouldDismiss = false
            )
        } else {
            preparingContentWrapperToastModel.cancelByCustomOnExitTimer()
            updatingContentWrapperToastModel.cancelByCustomOnExitTimer()
            upToDateContentWrapperToastModel.cancelByCustomOnExitTimer()
            showToastMessage(
                    toastMessage = toastMessageModel.apply {
                        // Mutates the caller's model, not a copy.
                        autoCancelToastDelay = 0L
                    }
            )
        }
    }

    internal fun dismissToastMessage(toastMessage: ToastMessageModel) {
        // Nothing is sent when the fragment is paused or the toast is not showing.
        if (preventRedundantReplacement(toastMessage)) return

        if (toastMessageEventsHandler != null) {
            toastMessageEventsHandler?.onMessageToast(
                    toastMessage = toastMessage,
                    toastDelay = 0L,
                    shouldDismiss = true
            )
        } else {
            // Without a handler, dismissal only cancels the toast's custom exit timer.
            toastMessage.customOnExitTimer?.cancel()
        }
    }

    /**
     * True when there is nothing to dismiss: the fragment is paused or the toast isn't showing
     */
    private fun preventRedundantReplacement(toastMessage: ToastMessageModel): Boolean {
        return isFragmentPaused || toastMessage.isShowing.get().not()
    }


    internal fun showLiveDirectionLostDialog() {
        executor.runOnUiThread {
            context?.let {
                LiveDirectionStoppedDialog(it, style.Theme_UiWidgets_Dialogs_Alert).show()
            }
        }
    }

    internal fun showLiveDirectionsAvailableDialog() {
        executor.runOnUiThread {
            context?.let {
                val context = it
                // Any earlier live-directions dialog is dismissed and forgotten, so at most one is
                // tracked; the new one is stored below.
                liveDirectionsAvailableDialog?.run{
                    if(isShowing) dismiss()
                }
                liveDirectionsAvailableDialog = null

                val onDismissAction = {
                    fragmentReadyTaskHandler.handle {
                        // Both buttons navigate to the current pin. They differ only in the
                        // useLiveDirections value written before navigateToCurrentPin is called.
                        widgetConfig.widgetFeatures.useLiveDirections = false
                        navigateToCurrentPin(true)
                        MixPanelEventsHelper.reportLiveDirectionsDismissed()
                    }
                }

                val onContinued = {
                    fragmentReadyTaskHandler.handle {
                        widgetConfig.widgetFeatures.useLiveDirections = true
                        navigateToCurrentPin(true)
                        MixPanelEventsHelper.reportLiveDirectionsContinued()
                    }
                }

                PTRDialog(context).apply {
                    title = getString(string.live_directions_popup_title)
                    subtitle = getString(string.live_directions_popup_descrption)
                    addButton(getString(string.live_directions_popup_positive_btn),onContinued)
                    addButton(getString(string.no_thanks), onDismissAction)
                    show()
                }.run {
                    liveDirectionsAvailableDialog = this
                }
            }
        }
    }

    enum class KeyboardVisibilityState() {
        COLLAPSED,
        EXPANDED
    }

    private var keyboardVisibilityState = KeyboardVisibilityState.COLLAPSED
    internal var isNavigatingToInitialDestination: Boolean = false
    private val mapWidgetActor = getMapWidgetActor()

    /**
     * Starts as an empty string, not null.
     */
    internal var routeDistanceToFinalDestination: String? = ""

    companion object {
        /**
         * Held in the companion, so one onboarding dialog is shared by every instance of this
         * fragment; showMarkMyCarOnboarding dismisses any earlier one first.
         */
        private var ptrOnBoardingDialog: OnBoardingDialog? = null
    }

    private fun setBottomMargin(
        view: View, marginBottom: Int, animated: Boolean,
        duration: Long = 500,
        onComplete: (() -> Unit)?,
    ) {

        view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            if (animated) {
                // marginBottom is a delta added to the current margin, not an absolute value. With
                // a current margin of 16 and marginBottom 40, the margin animates from 16 to 56; a
                // negative value shrinks it.
                val targetMargin = bottomMargin + marginBottom
                ValueAnimator.ofInt(bottomMargin, targetMargin).apply {
                    addUpdateListener { animation: ValueAnimator ->
                        bottomMargin = animation.animatedValue as Int

                        // onComplete fires only on the final frame. If the animation is cancelled
                        // before reaching the target, it is never called.
                        if (animation.animatedValue == targetMargin && animation.animatedFraction == 1F) {
                            onComplete?.invoke()
                        }
                    }
                    this.duration = duration
                }.start()
            } else {
                // The same delta rule applies without animation, and onComplete runs synchronously
                // here.
                bottomMargin += marginBottom
                onComplete?.invoke()
            }
        }
    }


}
