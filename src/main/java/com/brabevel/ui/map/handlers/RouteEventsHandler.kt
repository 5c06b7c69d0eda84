/*
 * Passes route session callbacks on to the map widget fragment, which is held only weakly, so most
 * work is skipped once the fragment is gone. An Init state clears the route check, keeps the
 * screen on, puts tracking and the camera into wayfinding mode and starts a periodic analytics
 * loop on its own single thread. Each calculated route whose first node differs from the last one
 * goes to the wayfinding worker. Arrived, Aborted and Failed restore the screen flag, stop the
 * loop and, on the UI thread, reset camera and tracking, show an error on failure and clear the
 * session from the map. release ends the analytics thread.
 */
package com.brabevel.ui.map.handlers

import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.PTRButtonModel
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.model.RouteNode
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.core.wayfinding.session.RouteSessionState
import com.brabevel.ui.R
import com.brabevel.ui.map.managers.PTRCameraManager
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.RouteEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.workers.WayfindingWorker
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

open class RouteEventsHandler(mapWidget: PTRMapWidgetFragment) : RouteEventsListener {
    private val mapWidget: WeakReference<PTRMapWidgetFragment> = WeakReference(mapWidget)

    /**
     * First node of the last route passed to the worker, used to skip repeated callbacks for an
     * unchanged route; cleared on Init.
     */
    private var prevNode: RouteNode? = null

    private val analyticsEventSender = Executors.newSingleThreadScheduledExecutor()
    /**
     * The only handle used to cancel the loop; start cancels it before scheduling, so at most one
     * loop is live.
     */
    private var analyticsEventSenderFuture: Future<*>? = null
    /**
     * Whether the window already had FLAG_KEEP_SCREEN_ON before wayfinding; null until the UI task
     * in keepScreenOn records it, and restoreScreen clears the flag only when this is false.
     */
    private var originalStateShouldKeepScreenOn: Boolean? = null

    override fun onRouteSession(routeSession: RouteSession, calculatedRoute: Route) {
        val firstNode = calculatedRoute.nodes.firstOrNull()

        // Routes are compared by first node with ==; an empty route gives null, so right after
        // Init, with prevNode null, an empty route is also skipped.
        if (firstNode == prevNode) return
        prevNode = firstNode

        setRoute(calculatedRoute)
    }

    override fun onRouteSession(routeSession: RouteSession, state: RouteSessionState) {
        Plog.v("Route session state changed to " + state.name)
        when (state) {
            RouteSessionState.Init -> {
                keepScreenOn()
                // Clearing prevNode lets the first route of a new session pass the check in the
                // other overload even when it starts at the same node as the previous session.
                prevNode = null

                handleWayfindingStarted()
            }
            // All three end states share one path and handleWayfindingEnded tells them apart;
            // every other state is ignored.
            RouteSessionState.Arrived, RouteSessionState.Aborted, RouteSessionState.Failed -> {
                restoreScreen()
                handleWayfindingEnded(state, routeSession)
            }
            else -> { }
        }
    }

    override fun onRouteSessionRerouted(routeSession: RouteSession) {
        mapWidget.get()?.also { fragment ->
            fragment.context?.also { context ->
                val toastMessage = context.getString(R.string.route_updated)
                val textColor = PTRMapWidgetFragment.theme.themeColor.baseColor
                val icon = ContextCompat.getDrawable(context, R.drawable.ic_tick)
                icon?.setTint(PTRMapWidgetFragment.theme.themeColor.baseColor)
                fragment.queueToastMessageModel(
                    ToastMessageModel(
                        "TOAST_MESSAGE_TYPE_ROUTE_UPDATED",
                        toastMessage,
                        textColor,
                        icon,
                        1000,
                        10,
                        action = {}
                    )
                )

                // Marks the footer as rerouted; skipped when the binding, wayfinding view or
                // footer is absent.
                fragment.mapWidgetBinding?.also { mapWidgetBinding ->
                    mapWidgetBinding.wayfindingView?.binding?.wayfindingFooterView?.also { footerView ->
                        footerView.didReroute = true
                    }
                }
            }
        }
    }

    override fun onLiveDirectionUpdate(routeSession: RouteSession, liveDirection: LiveDirection) {

    }

    private fun handleWayfindingStarted() {
        val mapWidgetFragment = mapWidget.get() ?: return
        // If the fragment is gone, nothing below runs, so no camera change happens and no
        // analytics loop starts.
        mapWidgetFragment.mapFragment?.trackingModeWorker?.handleWayfindingStarted()

        PTRCameraManager.handleWayfindingStarted()
        startAnalyticsEventSender()
    }

    private fun handleWayfindingEnded(state: RouteSessionState,  routeSession: RouteSession) {
        // Re-posts itself to the UI thread and returns. If the fragment is gone, the end handling
        // is dropped, but the analytics loop is still stopped.
        stopAnalyticsEventSender()
        if (!PointrExecutor.isUiThread()) {
            mapWidget.get()?.executor?.runOnUiThread {
                handleWayfindingEnded(state, routeSession)
            }

            return
        }

        stopAnalyticsEventSender()
        mapWidget.get()?.also { mapWidgetFragment ->
            mapWidgetFragment.mapDidEndLoadingTaskHandler.handle {
                /* Reset the camera mode */
                PTRCameraManager.handleWayfindingEnded()

                // Only Arrived reports reaching the destination to the coordinator; Aborted and
                // Failed both go to the tracking worker as a cancellation.
                if (state == RouteSessionState.Arrived) {
                    mapWidgetFragment.coordinator?.onDestinationReached(routeSession)
                    mapWidgetFragment.mapFragment?.trackingModeWorker?.handleWayfindingStopped()
                } else {
                    mapWidgetFragment.mapFragment?.trackingModeWorker?.handleWayfindingCancelled()
                }

                /* Failed Navigation */
                if (state == RouteSessionState.Failed) {
                    // The error intent carries the session's destination feature, and both dialog
                    // buttons call onWayfindingDismissed.
                    val failedNavError = PTRUIError(ErrorCause.RouteSessionFailed)
                    failedNavError.errorIntent =
                        ErrorIntent.NAVIGATE(routeSession.destinationFeature)
                    failedNavError.messageStringId =
                        R.string.navigation_failed_message

                    failedNavError.titleStringId = R.string.ptr_error_title_no_path
                    failedNavError.primaryButtonModel =
                        PTRButtonModel(
                            R.string.explore_map,
                            {
                                mapWidgetFragment.coordinator?.onWayfindingDismissed()
                            }
                        )

                    failedNavError.secondaryButtonModel =
                        PTRButtonModel(R.string.dismiss, { mapWidgetFragment.coordinator?.onWayfindingDismissed() })

                    mapWidgetFragment.showErrorDialog(failedNavError)
                }

                mapWidgetFragment.mapWidgetBinding?.exitBtn?.visibility =
                    if (mapWidgetFragment.widgetConfig.isExitButtonEnabled) View.VISIBLE else View.GONE
                // With no fragment, isInfoButtonEnabled() yields null, which is not false, so the
                // button is then shown.
                mapWidgetFragment.mapWidgetBinding?.infoButton?.visibility =
                    if (mapWidget.get()?.isInfoButtonEnabled() != false) View.VISIBLE else View.GONE
                mapWidgetFragment.mapFragment?.currentRouteSession = null
                val currentLayoutState = mapWidgetFragment.mapWidgetViewModel.widgetState.value.currentLayoutState
                // In the two static wayfinding layouts the route stays on the map and only the
                // session is cleared.
                if (currentLayoutState !is MapWidgetLayoutState.StaticWayfindingWithRoute &&
                    currentLayoutState !is MapWidgetLayoutState.StaticWayfinding
                ) {
                    mapWidgetFragment.mapFragment?.currentRoute = null
                }
            }
        }
    }

    private fun setRoute(route: Route) {
        // The route is dropped when the fragment, its map fragment or the worker is missing.
        getWayfindingWorker()?.setRoute(route)
    }

    private fun getWayfindingWorker(): WayfindingWorker? {
         return mapWidget.get()?.mapFragment?.wayfindingWorker
    }

    private fun startAnalyticsEventSender() {
        analyticsEventSenderFuture?.cancel(true)
        // First run after 100 ms, then the configured gap between runs: 10 s gives 10000 ms and
        // 2.5 s gives 2500 ms. Each run reads the fragment's progress at that moment.
        analyticsEventSenderFuture = analyticsEventSender.scheduleWithFixedDelay({
            mapWidget.get()?.also {
                sendProgressToAnalytics(it.wayfindingProgress)
            } ?: run {
                Plog.w("Could not get progress for analytics")
            }
        },100L, ((getAnalyticsPeriodicTimeInSeconds()) * 1000).toLong(), TimeUnit.MILLISECONDS)
    }

    private fun getAnalyticsPeriodicTimeInSeconds(): Float {
        // Falls back to 10 seconds when Pointr or any configuration level on the chain is missing.
        return Pointr.getPointr()?.configurationManager?.globalConfiguration?.analyticsConfiguration?.wayfindingUpdateEventPeriod ?: 10F
    }

    private fun stopAnalyticsEventSender() {
        analyticsEventSenderFuture?.cancel(true)
    }

    /**
     * Ends the analytics sender and its thread. The widget calls this when it drops the handler.
     */
    fun release() {
        // After this the executor rejects new tasks, so scheduling the loop for a later session
        // would throw RejectedExecutionException.
        analyticsEventSender.shutdownNow()
    }

    private fun sendProgressToAnalytics(progress: Float) {
        Pointr.getPointr()?.analyticsManager?.addWayfindingProgressUpdateEvent(progress)
    }

    fun keepScreenOn() {
        // Proceeds when disableScreenDimDuringWayfinding is true or unavailable (null) and returns
        // only when it is explicitly false.
        if (!(Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.disableScreenDimDuringWayfinding != false)) return
        mapWidget.get()?.also { mapWidget ->
            mapWidget.executor.runOnUiThread(Runnable {
                val window = mapWidget.activity?.window ?: return@Runnable
                // Records the prior flag, so a window that already kept the screen on is left
                // unchanged by restoreScreen.
                originalStateShouldKeepScreenOn =
                    window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
                if (originalStateShouldKeepScreenOn == true) return@Runnable
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            })
        }
    }

    fun restoreScreen() {
        if (!(Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.disableScreenDimDuringWayfinding != false)) return
        // Null means keepScreenOn never recorded a state, so the flag is left alone.
        if (originalStateShouldKeepScreenOn == false) {
            mapWidget.get()?.also { mapWidget ->
                mapWidget.executor.runOnUiThread(Runnable {
                    val window = mapWidget.activity?.window ?: return@Runnable
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                })
            }
        }
    }
}
