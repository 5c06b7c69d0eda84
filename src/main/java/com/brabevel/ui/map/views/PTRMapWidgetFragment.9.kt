package com.brabevel.ui.map.views

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.brabevel.core.management.PTRListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.ui.R
import com.brabevel.ui.map.handlers.ExitButtonEventsHandler
import com.brabevel.ui.map.handlers.InfoButtonEventsHandler
import com.brabevel.ui.map.handlers.LevelSelectorEventsHandler
import com.brabevel.ui.map.handlers.MapEventsHandler
import com.brabevel.ui.map.handlers.MapWidgetEventsHandler
import com.brabevel.ui.map.handlers.MarkMyCarButtonEventsHandler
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
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.visible
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.ui.map.workers.MapEventsWorker
import com.brabevel.ui.map.workers.TrackingModeWorker
import com.brabevel.ui.map.workers.WayfindingWorker
import java.lang.ref.WeakReference

/**
 * Fragment that builds the map widget from widgetConfig. It creates event handlers, attaches
 * workers to the map fragment and sets which child views are shown.
 */
class PTRMapWidgetFragment : PTRFragment() {

    ///////////
    // fields

    private val fragmentReadyTaskHandler = PendingTasksHandler()

    /**
     * Must be assigned before the map-ready block runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ptrAdvertiser: PTRAdvertiserImpl<PTRListener>

    /**
     * While this is null, the map-ready block in setupComponentsAndHandlers is never queued, so
     * none of the map-specific components get set up.
     */
    var mapFragment: PTRMapFragment? = null
    var mapTrackingModeButton: PTRMapTrackingModeButton? = null

    var searchFragment: SearchFragment? = null

    internal var coordinator: MapWidgetCoordinator? = null
    /**
     * Holds the info button setup. That setup runs only when this handler's pending operations are
     * run.
     */
    private val obReadyTaskHandler = PendingTasksHandler()

    /**
     * Handlers are created with "?:", so calling this again keeps existing handler instances.
     * Workers are replaced on every call.
     */
    private fun setupComponentsAndHandlers() {
        // Removes any click listener left on the cloud view by an earlier setup.
        mapWidgetBinding?.cloudView?.setOnClickListener(null)

        // ========================================================= handlers =========================================================

        // widget events
        mapWidgetEventsHandler = mapWidgetEventsHandler ?: MapWidgetEventsHandler(this)

        // map events
        mapEventsHandler = mapEventsHandler ?: MapEventsHandler(this)
        mapFragment?.mapEventsWorker = MapEventsWorker(this)

        if (widgetConfig.isPositioningEnabled) {
            positionUpdatesEventsHandler = positionUpdatesEventsHandler ?: PositionUpdatesEventsHandler(this)
        } else {
            // INVISIBLE keeps the button's layout space, unlike GONE.
            mapWidgetBinding?.mapTrackingModeChangeView?.visibility = View.INVISIBLE
        }

        if (widgetConfig.isToastMessagesEnabled) {
            toastMessageEventsHandler = toastMessageEventsHandler ?: ToastMessageEventsHandler(this)
        }

        // banner events
        mapWidgetBinding?.bannerView?.mapWidget = WeakReference(this)
        mapWidgetBinding?.bannerView?.applyConfigurationParams()
        // the banner is hidden initially
        mapWidgetBinding?.bannerView?.visibility = View.GONE

        // exit button events
        mapWidgetBinding?.exitBtn?.visibility = if (widgetConfig.isExitButtonEnabled) View.VISIBLE else View.GONE
        if (widgetConfig.isExitButtonEnabled) {
            exitButtonEventsHandler = exitButtonEventsHandler ?: ExitButtonEventsHandler()
            // Exit goes through the activity's back dispatcher, so registered back callbacks can
            // still intercept it.
            mapWidgetBinding?.exitBtn?.setOnClickListener {
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }

        // static wayfinding events
        if (mapWidgetBinding?.staticWayfindingSetupView != null) {
            // This handler is only created when the inflated layout contains the static wayfinding
            // view.
            staticWayfindingSetupEventsHandler = staticWayfindingSetupEventsHandler ?: StaticWayfindingSetupEventsHandler(this)
        }

        // info button events
        obReadyTaskHandler.handle {
            // Visibility and the listener are applied inside post, so they run on the view's UI
            // thread.
            return@handle mapWidgetBinding?.infoButton?.post {
                mapWidgetBinding?.infoButton?.visibility = when (isInfoButtonEnabled) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }

                if (isInfoButtonEnabled) {
                    infoButtonEventsHandler = infoButtonEventsHandler ?: InfoButtonEventsHandler()
                    mapWidgetBinding?.let {
                        it.infoButton?.setOnClickListener {
                            // The binding is read again at click time, not captured when the
                            // listener is set.
                            mapWidgetBinding?.let {
                                it.infoButton?.let {
                                    // Only listeners that implement InfoButtonEventsListener are
                                    // notified. Any other listener is skipped.
                                    advertise { listener ->
                                        (listener as? InfoButtonEventsListener)?.onInfoButtonClicked(this@PTRMapWidgetFragment, it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ========================================================= map specific components =========================================================

        // runs once the map fragment is ready
        mapFragment?.fragmentReadyTaskHandler?.handle {
            // Everything in this block needs the map fragment to be ready, and it runs on the root
            // view's UI thread.
            return@handle mapWidgetBinding?.root?.post {
                if (widgetConfig.isMapTrackingModeButtonEnabled) {
                    // tracking mode button
                    mapTrackingModeButton = mapWidgetBinding?.mapTrackingModeChangeView
                    mapTrackingModeButton?.setLifecycleScope(viewLifecycleOwner.lifecycleScope)

                    mapTrackingModeButton?.setComponentEnabled(true)
                } else {
                    mapWidgetBinding?.mapTrackingModeChangeView?.visibility = View.INVISIBLE
                }

                if (widgetConfig.isMapTrackingModeHandlerEnabled) {
                    trackingModeEventsHandler = trackingModeEventsHandler ?: TrackingModeEventsHandler(this)
                    this.mapFragment?.trackingModeWorker = TrackingModeWorker(this)
                }

                // poi details
                poiDetailsEventsHandler = poiDetailsEventsHandler ?: PoiDetailsEventsHandler(this)
                if (widgetConfig.isPoiDetailViewEnabled) {
                    mapWidgetBinding?.poiDetailsView?.visibility = View.VISIBLE
                    mapWidgetBinding?.poiDetailsView?.widgetConfig = widgetConfig
                } else {
                    mapWidgetBinding?.poiDetailsView?.visibility = View.GONE
                }

                // mark my car
                if (widgetConfig.isMarkMyCarEnabled) {
                    markMyCarViewModel.setMarkMyCarEnabled(true)
                    mapWidgetBinding?.markMyCarSheet?.visible()

                    // mark my car events
                    markMyCarEventsHandler = markMyCarEventsHandler ?: MarkMyCarDetailsEventsHandler(this)

                    // mark my car button events
                    markMyCarButtonEventsHandler = markMyCarButtonEventsHandler ?: MarkMyCarButtonEventsHandler()

                } else {
                    markMyCarViewModel.setMarkMyCarEnabled(false)
                }

                // route summary
                routeSummaryEventsHandler = routeSummaryEventsHandler ?: RouteSummaryEventsHandler(this)

                // wayfinding
                if (widgetConfig.isWayfindingEnabled) {
                    // A new WayfindingWorker replaces the map fragment's worker every time this
                    // block runs.
                    mapFragment?.let {
                        // override map wayfinding worker
                        WayfindingWorker(this).apply {
                            // add path portal layer
                            addPathPortalLayer()
                        }.also { worker ->
                            // assign wayfinding worker to map fragment only after the path portal layer is added
                            it.wayfindingWorker = worker
                        }
                    }

                    // enable wayfinding worker
                    mapFragment?.wayfindingWorker?.isEnabled = true

                    wayfindingEventsHandler = wayfindingEventsHandler ?: WayfindingEventsHandler(this)
                    routeEventsHandler = routeEventsHandler ?: RouteEventsHandler(this)

                    mapWidgetBinding?.wayfindingView?.footerEnabled = widgetConfig.isRouteFooterViewEnabled
                    mapWidgetBinding?.wayfindingView?.headerEnabled = widgetConfig.isRouteHeaderViewEnabled

                    mapWidgetBinding?.wayfindingView?.viewModel = wayfindingViewModel
                    mapWidgetBinding?.wayfindingView?.binding?.wayfindingFooterView?.mapWidget = WeakReference(this)
                } else {
                    mapWidgetBinding?.wayfindingView?.visibility = View.GONE
                }

                // route summary wayfinding status
                mapWidgetBinding?.routeSummaryView?.updateWayfindingStatus(widgetConfig.isWayfindingEnabled)

                // route summary
                if (widgetConfig.isRouteSummaryEnabled) {
                    mapWidgetBinding?.routeSummaryView?.visibility = View.VISIBLE

                    // Weak references keep these views from holding the advertiser or the fragment
                    // alive.
                    mapWidgetBinding?.routeSummaryView?.advertiser = WeakReference(ptrAdvertiser)

                    mapWidgetBinding?.routeSummaryView?.ptrMapWidgetFragment = WeakReference(this)
                } else {
                    mapWidgetBinding?.routeSummaryView?.visibility = View.GONE
                }

                // tracking mode
                if (widgetConfig.isPositioningEnabled.not()) {
                    // This runs after the tracking-button branch, so disabled positioning hides
                    // the button even when the button itself is enabled.
                    mapWidgetBinding?.mapTrackingModeChangeView?.visibility = View.INVISIBLE
                }

                // level selector
                if (widgetConfig.isBuildingLevelSelectorEnabled) {
                    mapWidgetBinding?.levelSelectorView?.advertiser = WeakReference(ptrAdvertiser)
                    levelSelectorEventsHandler = levelSelectorEventsHandler ?: LevelSelectorEventsHandler(this)
                } else {
                    // notify the coordinator that the level selector view is not visible
                    coordinator?.onLevelSelectorVisibilityChanged(false)
                }

                // search
                if (widgetConfig.isSearchEnabled) {
                    // A new SearchFragment is added each time this block runs.
                    searchFragment = SearchFragment()
                    searchFragment?.ptrMapWidget = WeakReference(this@PTRMapWidgetFragment)
                    searchFragment?.advertiser = WeakReference(ptrAdvertiser)

                    // commit() schedules the transaction, so the fragment is not attached yet when
                    // hide() is called below.
                    childFragmentManager.beginTransaction().add(
                        R.id.searchFragmentHolder,
                        searchFragment!!,
                    ).commit()

                    searchEventsHandler = searchEventsHandler ?: SearchEventsHandler(this)
                    searchFragment?.hide()
                } else {
                    // Without search, the component container gets no bottom margin.
                    setComponentContainerBottomMargin(0)
                }

                // The coordinator is set up only after every component above has been configured.
                setupCoordinator()

                Plog.v("PTRMapWidget fragment is ready")
                // Pending tasks run last, so queued work sees a fully configured widget.
                fragmentReadyTaskHandler.runPendingOperations()

                return@post
            }
        }
    }

}
