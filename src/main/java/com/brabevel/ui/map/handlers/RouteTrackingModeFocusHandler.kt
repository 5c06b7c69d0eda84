/*
 * Keeps the map's tracking mode matched to the active route by re-applying it on a repeating
 * one-shot timer. start() replaces any pending timer and schedules a single task after 10 s for
 * the Static wayfinding layout, or 3 s otherwise. The task picks a route tracking mode from the
 * layout and the current calculated position, then calls reset(). reset() cancels the timer and
 * calls start() again only while a route session or route exists, so the cycle stops once both are
 * null.
 */
package com.brabevel.ui.map.handlers

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

internal class RouteTrackingModeFocusHandler (
    val mapWidgetFragment: WeakReference<PTRMapWidgetFragment>

) {
    /**
     * A new Timer is created on every start(), after the old one is cancelled, so each handler has
     * at most one pending task.
     */
    private var timer: Timer? =  null
    private lateinit var timerTask: TimerTask
    @Synchronized
    fun start() {

        // Cancelling first keeps an earlier task from firing alongside the one scheduled below.
        cancel()

        timer = Timer()

        timerTask = object : TimerTask() {
            override fun run() {

                val trackingModeWorker = mapWidgetFragment.get()?.mapFragment?.trackingModeWorker

                // apply returns the position itself, so the run block further down executes only
                // when there is no calculated position.
                Pointr.getPointr()?.positioningManager?.currentCalculatedPosition?.apply {
                    if((mapWidgetFragment.get()?.wayfindingViewModel?.wayfindingViewState?.value as WayfindingViewState?)?.wayfindingViewLayoutState == WayfindingViewLayoutState.Static){

                        // Switch between tracking modes;
                        if (trackingModeWorker?.currentTrackingMode != MapTrackingMode.STATIC_ROUTE_TRACKING) {
                            trackingModeWorker?.currentTrackingMode = MapTrackingMode.STATIC_ROUTE_TRACKING
                        }
                    }

                    else{
                        // A position with a level selects ROUTE_TRACKING. A position without a
                        // level that is still valid selects OUTDOOR_ROUTE_TRACKING. An invalid
                        // position leaves the mode unchanged.
                        if (hasLevel()) {
                            if (trackingModeWorker?.currentTrackingMode != MapTrackingMode.ROUTE_TRACKING) {
                                trackingModeWorker?.currentTrackingMode = MapTrackingMode.ROUTE_TRACKING
                            }

                        }
                        else if (isValid()) {
                            if (trackingModeWorker?.currentTrackingMode != MapTrackingMode.OUTDOOR_ROUTE_TRACKING) {
                                trackingModeWorker?.currentTrackingMode = MapTrackingMode.OUTDOOR_ROUTE_TRACKING
                            }


                        }
                    }


                }?: run {

                    // Without a position, only the Static layout changes the mode; a dynamic
                    // layout keeps whatever mode is already set.
                    if((mapWidgetFragment.get()?.wayfindingViewModel?.wayfindingViewState?.value as WayfindingViewState?)?.wayfindingViewLayoutState == WayfindingViewLayoutState.Static){

                        // Switch between tracking modes;
                        if (trackingModeWorker?.currentTrackingMode != MapTrackingMode.STATIC_ROUTE_TRACKING) {
                            trackingModeWorker?.currentTrackingMode = MapTrackingMode.STATIC_ROUTE_TRACKING
                        }
                    }
                }

                Plog.v("Tracking mode is reset for wayfinding")

                // This runs on the timer's own thread. Cancelling a Timer from its running task
                // lets that task finish, and a new Timer is then started if a route remains.
                reset()

            }
        }


        // Enable auto focus after given delay;
        val delay =when((mapWidgetFragment.get()?.wayfindingViewModel?.wayfindingViewState?.value as WayfindingViewState?)?.wayfindingViewLayoutState){
            // Longer delay for static map;
            WayfindingViewLayoutState.Static -> {
                Plog.v("Static wayfinding mode. Delay to re-focus is set to 10 sec")
                10000L
            }


            else -> {
                Plog.v("Dynamic wayfinding mode. Delay to re-focus is set to 3 sec")
                // Any other layout, including a null state when the fragment or view model is
                // gone, takes this 3000 ms branch.
                3000L
                }
            }

        timer?.schedule(timerTask, delay)

    }
    @Synchronized
    fun reset()
    {
            // The route session is checked first and the route second; if either is non-null, a
            // new cycle starts.
            cancel()
            (mapWidgetFragment.get()?.mapFragment?.currentRouteSession?:mapWidgetFragment.get()?.mapFragment?.currentRoute)?.also {
                start()
            }
    }
    @Synchronized
    fun cancel() {
        try {
            // Any exception thrown while cancelling is discarded, and a null timer is skipped by
            // the safe call.
            timer?.cancel()
        }catch (e:Exception){

        }
    }
}
