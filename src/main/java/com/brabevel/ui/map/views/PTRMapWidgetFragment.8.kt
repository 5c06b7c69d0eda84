package com.brabevel.ui.map.views

import android.view.View
import android.view.ViewGroup
import androidx.core.animation.doOnEnd
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.ui.map.helpers.AnimUtils
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.setMargins
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.views.helper_views.PTRFragment
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("unused")
class PTRMapWidgetFragment: PTRFragment() {

    var mapFragment: PTRMapFragment? = null

    internal var coordinator: MapWidgetCoordinator? = null

    private val mapDidEndLoadingTaskHandler = PendingTasksHandler()

    internal var isCalculatingNavigation: AtomicBoolean = AtomicBoolean(false)

    private var userSelectedSite: Site? = null
    private var userSelectedBuilding: Building? = null
    private var userSelectedLevel: Level? = null

    internal var isNavigationCancelled: Boolean = false

    private fun View.setBottomMargin(marginBottom: Int, animated: Boolean = false, duration: Long = 0, onComplete: (() -> Unit)? = null) {
        // Other margins are kept; layout params without margins count as 0.
        val topMargin = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val startMargin = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        val endMargin = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0

        if (!animated) {
            this.setMargins(startMargin, topMargin, endMargin, marginBottom)
            onComplete?.invoke()
        } else {
            // The animation starts from the current bottom margin, or 0 if there is none.
            AnimUtils.startIntAnimator((this.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0, marginBottom, duration) {
                this.setMargins(startMargin, topMargin, endMargin, it.animatedValue as Int)
            }?.doOnEnd {
                onComplete?.invoke()
            }
        }
    }

    private fun setRouteSession(routeSession: RouteSession) {
        mapDidEndLoadingTaskHandler.handle {
            // The flag is claimed only when the queued task runs, so several sessions may be
            // queued while the map loads; only the first to run proceeds and the rest log and are
            // dropped.
            if (!isNavigationCancelled && isCalculatingNavigation.compareAndSet(false, true)) {
                val bindingNonNull = getMapWidgetBinding()

                if (bindingNonNull == null) {
                    Plog.e(
                        ErrorCategory.InternalError,
                        ErrorCause.MapViewBindingNull
                    )
                    isCalculatingNavigation.set(false)
                    setNavigating(false)
                    return@handle
                }

                pointr?.permissionManager?.addListener(locationServicesStateListenerForWayfinding)

                mapFragment?.wayfindingWorker?.resetRouteVars()

                mapFragment?.setCurrentRouteSession(routeSession)
                advertise {
                    it.setRouteSession(routeSession)
                }

                isCalculatingNavigation.set(false)

                setNavigating(true)

                handleWayfindingStarted()

                coordinator?.onWayfindingStarted(routeSession)
            } else {
                Plog.v("Already calculating navigation.")
            }
        }
    }

    private fun setStaticRoute(route: Route) {
        // Unlike setRouteSession, the flag is claimed at call time, before the task is queued. A
        // second static route is rejected at once, even while the first still waits for the map to
        // finish loading.
        if (!isNavigationCancelled && isCalculatingNavigation.compareAndSet(false, true)) {
            mapDidEndLoadingTaskHandler.handle {
                val bindingNonNull = getMapWidgetBinding()

                if (bindingNonNull == null) {
                    Plog.e(
                        ErrorCategory.InternalError,
                        ErrorCause.MapViewBindingNull
                    )

                    // Release the flag and clear navigating state, or every later route request
                    // would be rejected.
                    isCalculatingNavigation.set(false)
                    setNavigating(false)
                    return@handle
                }

                pointr?.permissionManager?.addListener(locationServicesStateListenerForWayfinding)
                advertise {
                    it.setIsLocationServicesStateListenerActive(true)
                }

                mapFragment?.wayfindingWorker?.resetRouteVars()

                mapFragment?.setCurrentRoute(route)
                mapFragment?.wayfindingWorker?.setStaticRoute(route, -1)
                advertise { it.setStaticRoute(route) }

                // The flag is released before setNavigating(true) and the started callbacks, so a
                // new request made from those callbacks is not rejected.
                isCalculatingNavigation.set(false)

                setNavigating(true)

                handleWayfindingStarted()

                coordinator?.onStaticWayfindingStarted(route)
            }
        } else {
            Plog.v("Already calculating navigation.")
        }
    }

    private fun setUserSelections(
        site: Site? = null,
        building: Building? = null,
        level: Level? = null,
        positionAware: PositionAware? = null
    ) {
        // Arguments apply from broadest to narrowest, so a narrower one overwrites the parents set
        // before it, and positionAware wins over all. A null argument leaves the stored value as
        // it is.
        site?.let {
            userSelectedSite = it
        }

        building?.let {
            userSelectedBuilding = it
            // Parents are taken from the child so the stored site, building and level stay
            // consistent.
            userSelectedSite = it.site
        }

        level?.let {
            userSelectedLevel = it
            userSelectedBuilding = it.building
            userSelectedSite = it.building.site
        }

        positionAware?.let {
            userSelectedLevel = it.position.level
            userSelectedBuilding = it.position.building
            userSelectedSite = it.position.site
        }

        setUserInteractionOccurred(false)
    }

}
