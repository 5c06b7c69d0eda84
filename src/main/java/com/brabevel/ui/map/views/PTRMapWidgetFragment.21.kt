package com.brabevel.ui.map.views

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLocation
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import com.brabevel.ui.map.models.PTRTheme
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.bluedot_overlay.BlueDotOverlayView
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.search.SearchFragment
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import org.maplibre.android.geometry.LatLng

class PTRMapWidgetFragment : PTRFragment() {

	var mapFragment: PTRMapFragment? = null
	internal var coordinator: MapWidgetCoordinator? = null
	internal var isNavigating = false
	internal var isNavigationCancelled = false
	internal val fragmentReadyTaskHandler: PendingTasksHandler
	private val componentsShownTaskHandler: PendingTasksHandler

    lateinit var action: PTRMapWidgetAction
	private var uri: Uri? = null

	private var blueDotOverlayView: BlueDotOverlayView? = null

	var searchFragment: SearchFragment? = null

	internal var isCalculatingNavigation: AtomicBoolean

	internal val executor: PointrExecutor

	private var ptrSiteDataProvider: PTRSiteDataProvider

	internal fun startNavigation(positionAware: PositionAware, onComplete: ((Any?) -> Unit)?) {

		// Without a binding, the error message is passed to onComplete and no calculation starts.
		val binding = mapWidgetBinding ?: run {
			val error = PTRBaseError(ErrorCause.MapViewBindingNull)
			Plog.e(error.message)
			onComplete?.invoke(error.message)
			return
		}

		if (isNavigating) {
			Plog.v("There is already an active navigation already")
			return
		}

		isNavigationCancelled = false

		// Only one route calculation runs at a time. A call made while one is in progress is
		// dropped without invoking onComplete, and so is a call made while isNavigating is set.
		if (isCalculatingNavigation.compareAndSet(false, true)) {
			advertise(startNavigationOp(positionAware, binding))

			ptrSiteDataProvider.getRouteSession(positionAware) { routeSession, error ->

				//Cancelled while routeSession was being calculated
				if (isNavigationCancelled) {
					isCalculatingNavigation.set(false)
					isNavigating = false
					onComplete?.invoke("wayfinding cancelled")
					return@getRouteSession
				}

				advertise(finishNavigationOp(positionAware, binding))

				if (error != null) {
					coordinator?.onWayfindingFailed(error, positionAware, null, false)
					onComplete?.invoke(error.message)
					isCalculatingNavigation.set(false)
					isNavigating = false
					return@getRouteSession
				}

				executor.runOnUiThread(Runnable {
					//Cancelled during navigation calculations
					if (isNavigationCancelled) {
						Plog.v("Navigation cancelled - will not set route session")
						isCalculatingNavigation.set(false)
						return@Runnable
					}

					routeSession ?: return@Runnable

					mapFragment?.hideQuickAccessPois()

					isCalculatingNavigation.set(false)
					searchFragment?.hide()
					setRouteSession(routeSession)
				})
				// This runs as soon as the work is posted to the UI thread, before the route
				// session is set. It also runs when routeSession is null.
				onComplete?.invoke(null)
			}
		}
	}

	internal fun startStaticNavigation(from: PositionAware, to: PositionAware,
									   onComplete: ((Any?) -> Unit)?) {
		if (isNavigating) {
			Plog.v("There is already an active navigation already")
			return
		}

		isNavigationCancelled = false

		if (isCalculatingNavigation.compareAndSet(false, true)) {

			// This follows the same cancel and calculation-flag rules as startNavigation, using a
			// fixed start point instead of the live position.
			ptrSiteDataProvider.getRoute(from, to) { route, error ->

				//Cancelled while route was being calculated
				if (isNavigationCancelled) {
					isCalculatingNavigation.set(false)
					isNavigating = false
					onComplete?.invoke("wayfinding cancelled")
					return@getRoute
				}

				if (error != null) {
					// Failed static routes are reported to analytics here, and the route may be
					// null at this point.
					Pointr.getPointr()?.analyticsManager?.addStaticWayfindingEvent(
						error.cause,
						from, to, route)

					coordinator?.onWayfindingFailed(error, to, from, true)
					onComplete?.invoke(error.message)
					isCalculatingNavigation.set(false)
					isNavigating = false
					return@getRoute
				}

				executor.runOnUiThread(Runnable {
					//Cancelled during navigation calculations
					if (isNavigationCancelled) {
						Plog.v("Navigation cancelled - will not set route")
						isCalculatingNavigation.set(false)
						return@Runnable
					}

					route ?: return@Runnable

					mapFragment?.hideQuickAccessPois()

					isCalculatingNavigation.set(false)
					searchFragment?.hide()
					setStaticRoute(route)
				})
				onComplete?.invoke(null)
			}
		}
	}

	fun updateBlueDotOverlay(position: CalculatedPosition?) {
		if(position == null){
			noBlueDotNoLocation()
			return
		}

		if (!position.isValid()) {
			noBlueDotNoLocation()
			return
		}

		//set accessibility text
		blueDotOverlayView?.contentDescription =
			"${position.site?.name ?: ""}." +
			"${position.building?.name ?: ""}." +
			"${position.level?.name ?: ""}." +
			"${position.hasLevel()}"


		// A position with no level skips this check. A position with a level shows the dot only
		// when that level's index matches the level being displayed.
		val level = position.level
		if (level != null) {
			val currentLevel = mapDataWorker?.level
			if (currentLevel == null || currentLevel.index != level.index) {
				noBlueDot()
				return
			}
		}

		val map = mapFragment?.mapLibreMap?.get()
		if (map != null) {

			val projection = map.projection

			val bounds = projection.visibleRegion.latLngBounds

			val targetLatLng = LatLng(position.lat, position.lon)
			// The overlay is drawn only while the position lies inside the visible map area.
			// Otherwise it is hidden.
			if (bounds.contains(targetLatLng)){

				updateBlueDotOverlayViewPosition()

			}else{
				noBlueDot()
			}

		}else{
			noBlueDot()
			Plog.v("MapLibreMap is null")
		}
	}


	/**
	 * Errors are handled at once. The UI update is queued until the components are shown.
	 */
	@Synchronized
	internal fun updateWidgetUiWithNewState(newState: MapWidgetState) {
		newState.error?.let {
			Plog.e("handleError called in PTRMapWidgetFragment: " + it.cause.name)
			handleError(it)
		}

		componentsShownTaskHandler.handle(UpdateWidgetUiTask(newState, this))
	}

	internal fun zoomToLocation(
		sid: String,
		bid: String,
		levelIndex: Int,
		point: GeoPoint,
		zoomLevel: Double,
		padding: DoubleArray,
		onComplete: (Any?) -> Unit
	) {

		ptrSiteDataProvider.getLevel(
			PTRIdentifier(sid, false),
			PTRIdentifier(bid, false),
			levelIndex
		) { requestedLevel, requestedLevelBuilding, fallbackSite, requestError ->

			when {
				requestedLevel != null -> {
					// The show tasks are queued until the fragment is ready, so this callback may
					// finish before the map moves.
					fragmentReadyTaskHandler.handle(
						ShowLevelTask(
							this,
							requestedLevel,
							point,
							zoomLevel,
							padding,
							onComplete
						)
					)
					return@getLevel
				}
				requestedLevelBuilding != null -> {
					Plog.w("Could not retrieve level: $levelIndex from building: ${requestedLevelBuilding.name}x${bid} due to: ${requestError?.cause}")

					fragmentReadyTaskHandler.handle(
						ShowBuildingTask(
							this,
							requestedLevelBuilding,
							point,
							zoomLevel,
							padding,
							onComplete
						)
					)
					return@getLevel
				}
				fallbackSite != null -> {
					Plog.w("Could not retrieve building: ${bid} from site: ${fallbackSite.name}x${sid} due to: ${requestError?.cause}")

					fragmentReadyTaskHandler.handle(
						ShowSiteTask(
							this,
							fallbackSite,
							point,
							zoomLevel,
							padding,
							onComplete
						)
					)
					return@getLevel
				}
			}

			Plog.v("Could not retrieve site: $sid due to: $requestError")
			onComplete.invoke(requestError?.message)
		}
	}

	companion object {
		/**
		 * The theme is shared by all instances, and each newInstance call overwrites it. When no
		 * theme is set, the default theme is returned.
		 */
		private var _theme: PTRTheme? = null
		internal var theme: PTRTheme
			get() = _theme ?: PTRTheme.getDefaultTheme()
			set(value) {
				_theme = value
			}

		@JvmStatic
		fun newInstance(
			fragmentManager: FragmentManager,
			containerId: Int,
			configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
			location: PTRMapWidgetLocation
		): PTRMapWidgetFragment {
			// The location is wrapped in a focus action.
			return newInstance(fragmentManager, containerId, configuration, PTRMapWidgetFocusAction(location))
		}

		@JvmStatic
		fun newInstance(
			fragmentManager: FragmentManager,
			containerId: Int,
			configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
			action: PTRMapWidgetAction
		): PTRMapWidgetFragment {
			val bundle = Bundle()
			bundle.putParcelable("widget_configuration", configuration)
			bundle.putParcelable("widget_action", action)
			// Only the action variant passes deep link values to Pointr. The URI variant stores
			// the URI in the arguments instead.
			Pointr.getPointr()?.setDeepLinkValues(action)
			val fragment = PTRMapWidgetFragment()
			fragment.arguments = bundle
			theme = configuration.theme
			fragment.mapFragment = PTRMapFragment()
			// The map fragment holds its widget only weakly, so the widget is not kept alive by
			// it.
			fragment.mapFragment?.mapWidget = WeakReference(fragment)
			fragment.replaceWidgetFragment(fragmentManager, containerId)
			return fragment
		}

		@JvmStatic
		fun newInstanceWithUri(
			fragmentManager: FragmentManager,
			containerId: Int,
			configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
			uri: Uri
		): PTRMapWidgetFragment {
			val bundle = Bundle()
			bundle.putParcelable("widget_configuration", configuration)
			bundle.putParcelable("widget_deeplink_uri", uri)
			val fragment = PTRMapWidgetFragment()
			fragment.arguments = bundle
			theme = configuration.theme
			fragment.mapFragment = PTRMapFragment()
			fragment.mapFragment?.mapWidget = WeakReference(fragment)
			fragment.replaceWidgetFragment(fragmentManager, containerId)
			return fragment
		}

		internal val isPositioningDisabled: Boolean
			get() = Pointr.getPointr()
				?.configurationManager?.globalConfiguration
				?.positioningConfiguration?.let {
					// This is true when positioning is off or all four GPS and beacon tracking
					// flags are off. It is false when Pointr or its configuration is unavailable.
					when {
						!it.isEnabled -> true
						!it.isGpsTrackingEnabledInBackground
							&& !it.isGpsTrackingEnabledInForeground
							&& !it.isBeaconTrackingEnabledInBackground
							&& !it.isBeaconTrackingEnabledInForeground -> true
						else -> false
					}
				} ?: false

		internal var isPointrCoreStartedInternally = false
	}

}
