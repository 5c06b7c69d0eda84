/*
 * Lets the user mark where a car is parked by centring the map over it, then shows the saved car
 * with a route duration, an accessibility toggle and edit, clear and navigate actions. It reaches
 * the map through a weak chain of mapDataWorker, mapWidget, mapFragment and mapLibreMap, and
 * returns quietly wherever a link is missing. Most public methods first re-post themselves to the
 * UI thread. setMarkingView opens the marking state, saveLocation turns the camera centre into the
 * stored car feature and draws it with addCarOnMap, and setSelectedView shows a saved car. Button
 * presses become MarkMyCarDetailsEvent values advertised to the map widget's listeners from a
 * thread pool, while the positioning listener registered during marking keeps the far-from-car
 * toast current.
 */
package com.brabevel.ui.map.views.wayfinding

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PointF
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.geometry.GeometryType
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositioningManager
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.WayfindingMode
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.R
import com.brabevel.ui.databinding.MarkMyCarSheetBinding
import com.brabevel.ui.map.helpers.extensions.carPositionFarFromUserPositionToastMessageModel
import com.brabevel.ui.map.helpers.extensions.gone
import com.brabevel.ui.map.helpers.extensions.invalidLocationToastMessageModel
import com.brabevel.ui.map.helpers.extensions.invisible
import com.brabevel.ui.map.helpers.extensions.setMargins
import com.brabevel.ui.map.helpers.extensions.visible
import com.brabevel.ui.map.managers.PTRCameraManager
import com.brabevel.ui.map.maprefactor.model.MarkMyCarDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.viewmodel.MarkMyCarViewModel
import com.brabevel.ui.map.models.BottomSheet
import com.brabevel.ui.map.models.PTRMapSymbolLayer
import com.brabevel.ui.map.models.PTRTheme
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.ui.map.models.events_listeners.NavigationEventsListener
import com.brabevel.ui.map.views.PTRMapFragment
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.workers.MapDataWorker
import com.brabevel.ui.util.BottomSheetView
import com.brabevel.ui.util.NamedTimeUnit
import com.brabevel.ui.util.convertDistanceByLocale
import com.brabevel.ui.util.extensions.animateColorChange
import com.brabevel.ui.util.handleRouteCalculation
import com.brabevel.ui.util.isRtl
import com.brabevel.ui.util.routeCalculationJob
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * A ConstraintLayout that inflates its own binding and implements BottomSheetView. The lateinit
 * bottomSheet must be set before hide or applyInsetsToView reads it, because only
 * isBottomSheetVisible and isVisible check isInitialized.
 */
@SuppressLint("SoonBlockedPrivateApi")
class MarkMyCarBottomSheet @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributeSet, defStyleAttr), BottomSheetView {
    /**
     * Holds the inflated layout. Every access goes through binding with a null check, so methods
     * do nothing once it is null.
     */
    private var _binding: MarkMyCarSheetBinding? = null
    internal val binding get() = _binding
    override lateinit var bottomSheet: BottomSheet
    /**
     * Cached pool used only by notifyMarkMyCarEvent and notifyRouteCalculationFinished, so
     * listener callbacks run on a pool thread rather than on the caller's thread.
     */
    private val listenerNotifierThread = Executors.newCachedThreadPool()

    /**
     * Used for thread hops: most public methods re-post themselves here when called off the UI
     * thread, and changeAccessibility uses its background queue.
     */
    private val executor: PointrExecutor = PointrExecutor(MarkMyCarBottomSheet::class.java.name)
    /**
     * Weak reference so the sheet does not keep the worker alive. Each method that walks through
     * it returns early or falls back when either the worker or its widget reference has been
     * cleared.
     */
    internal var mapDataWorker: WeakReference<MapDataWorker>? = null
    /**
     * Built once at construction and reused by every queue and dismiss call in this class.
     */
    internal val userPositionAwayFromCarToastMessageModel: ToastMessageModel =
        context.carPositionFarFromUserPositionToastMessageModel(this)
    /**
     * Recomputed from the current map widget on each read. It is null while the worker or widget
     * reference is empty, and callers then skip the toast.
     */
    internal val locationInvalidToastMessageModel: ToastMessageModel?
        get() {
            return mapDataWorker?.get()?.mapWidget?.get()?.let { mapWidget ->
                context.invalidLocationToastMessageModel(mapWidget)
            }
        }

    /**
     * Read through the widget on each access. The position listener uses it to learn the current
     * layout state.
     */
    internal val markMyCarViewModel: MarkMyCarViewModel?
        get() {
            val mapWidget = mapDataWorker?.get()?.mapWidget?.get() ?: return null
            return mapWidget.markMyCarViewModel
        }
    /**
     * Set by addLayer. showLayer, hideLayer, removeLayer and addCarOnMap do nothing, or only log,
     * while it is null.
     */
    internal var markMyCarPTRMapLayer: PTRMapSymbolLayer? = null
    /**
     * Last route computed by handlePathUpdate. It is cleared at the start of every recalculation
     * and reused by the take me there button when the user is indoors.
     */
    private var route: Route? = null
    /**
     * Guard against overlapping accessibility toggles. changeAccessibility sets it, and it is
     * cleared only once the path update reports completion.
     */
    internal var isLoadingPathDistance = false
    internal var featureLevel: Level? = null

    /**
     * Order matters: inflation must come before updateTheme, which styles the bound views and
     * calls initBottomSheet, and updateTheme runs before setInitialInsets reads the sheet's root
     * view.
     */
    init {
        _binding = MarkMyCarSheetBinding.inflate(LayoutInflater.from(context), this, true)
        updateTheme()
        setInitialInsets()
    }

    /**
     * Toggles the accessible path mode and recalculates the route to the car.
     */
    private fun changeAccessibility() {
        // Don't spam click of accessibility button
        if (isLoadingPathDistance) return
        // Set before the background hop, so a second tap that arrives before the work starts is
        // already rejected.
        isLoadingPathDistance = true
        // The mode switch and the route recalculation run on the background queue, and view
        // changes are posted back with View.post.
        executor.runOnBackground {
            setAccessiblePath(!isAccessiblePath())
            val takeMeThereCard = binding?.carMarkerTakeMeThereBtn
            if (takeMeThereCard != null) {
                takeMeThereCard.post {
                    val transition: TransitionSet = AutoTransition()
                    transition.setDuration(500L)
                    // beginDelayedTransition is called before the layout params change, so the 500
                    // ms AutoTransition animates the button moving to or from the end.
                    TransitionManager.beginDelayedTransition(takeMeThereCard, transition)
                    changeLayoutAccordingToAccessibility()
                }
                // The guard is released in the completion callback, which arrives posted to the
                // view thread after success or failure.
                handlePathUpdate { isLoadingPathDistance = false }
            } else {
                Plog.v("There is no mark my car card to update")
                // Without this reset the toggle would stay locked, because no path update runs in
                // this branch.
                isLoadingPathDistance = false
            }
        }
    }

    /**
     * Applies the layout for the current wayfinding mode. Accessible mode anchors the take me
     * there button to the parent end and shows the indicator in v0 with "on"; normal mode removes
     * that rule and uses v500 with "off".
     */
    private fun changeLayoutAccordingToAccessibility(shouldAnimate: Boolean = true) {
        val binding = binding ?: return
        if (isAccessiblePath()) {
            (binding.carMarkerTakeMeThereBtn.layoutParams as RelativeLayout.LayoutParams)
                .addRule(RelativeLayout.ALIGN_PARENT_END)

            // Animated variant for user toggles. hide and updateTheme pass false to set the
            // colours directly.
            if (shouldAnimate) {
                binding.carAccessibilityIndicatorText.animateColorChange(
                    PTRMapWidgetFragment.theme.foregroundColor.v0
                )
                binding.carAccessibilityIndicatorImg.animateColorChange(
                    PTRMapWidgetFragment.theme.foregroundColor.v500,
                    PTRMapWidgetFragment.theme.foregroundColor.v0
                )
            } else {
                binding.carAccessibilityIndicatorText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v0)
                binding.carAccessibilityIndicatorImg.setColorFilter(PTRMapWidgetFragment.theme.foregroundColor.v0)
            }
            binding.carAccessibilityIndicatorText.text = context.getString(R.string.on)
        } else {
            (binding.carMarkerTakeMeThereBtn.layoutParams as RelativeLayout.LayoutParams)
                .removeRule(RelativeLayout.ALIGN_PARENT_END)

            if (shouldAnimate) {
                binding.carAccessibilityIndicatorText.animateColorChange(
                    PTRMapWidgetFragment.theme.foregroundColor.v500
                )
                binding.carAccessibilityIndicatorImg.animateColorChange(
                    PTRMapWidgetFragment.theme.foregroundColor.v0,
                    PTRMapWidgetFragment.theme.foregroundColor.v500
                )
            } else {
                binding.carAccessibilityIndicatorText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v500)
                binding.carAccessibilityIndicatorImg.setColorFilter(PTRMapWidgetFragment.theme.foregroundColor.v500)
            }
            binding.carAccessibilityIndicatorText.text = context.getString(R.string.off)
        }

        // Changing LayoutParams in place does not trigger a layout pass, so both views are asked
        // to lay out again to pick up the added or removed rule.
        binding.carMarkerTakeMeThereBtn.requestLayout()
        binding.markerTitle.requestLayout()
    }

    /**
     * This method will check user position and car distance and try to show [ToastMessageModel] according to it.
     * The toast is only shown while marking or editing the car location.
     */
    private fun checkUserPositionAndArrangeToastVisibility(
        mapWidget: PTRMapWidgetFragment,
    ) {
        // Reads the view-model state directly. The toast counts as relevant only in the Mark and
        // Edit layout states.
        val mapWidgetState = mapWidget.markMyCarViewModel.markMyCarState.value
        val isVisible = mapWidgetState.markMyCarDetailsViewLayoutState == MarkMyCarDetailsViewLayoutState.Mark
                || mapWidgetState.markMyCarDetailsViewLayoutState == MarkMyCarDetailsViewLayoutState.Edit
        // All three conditions must hold: the user is far from the camera target, the sheet is
        // fully peeked, and the state is marking or editing. Otherwise the toast is dismissed, so
        // calling this on every position update keeps it in step.
        if (isUserPositionFarAwayFromCarLocation() && isVisible() && isVisible) {
            mapWidget.queueToastMessageModel(userPositionAwayFromCarToastMessageModel)
        } else {
            mapWidget.dismissToastMessage(userPositionAwayFromCarToastMessageModel)
        }
    }

    /**
     * Finds the POI for the car at the camera centre on the worker's level. It first takes a
     * non-point POI whose geometry contains the centre, otherwise the nearest POI position within
     * tolerance. It returns null when any map, level or POI data is missing.
     */
    private fun findOverlappingPoi(): Poi? {
        val mapWidget = mapDataWorker?.get()?.mapWidget?.get() ?: return null
        val mapFragment = mapWidget.mapFragment ?: return null
        val map = mapFragment.mapLibreMap?.get() ?: return null
        val target = map.cameraPosition?.target ?: return null
        val safeLevel = mapDataWorker?.get()?.level ?: return null

        val pointr = Pointr.getPointr() ?: return null
        val poiList = pointr.poiManager?.getPois(safeLevel)?.poiList ?: return null
        if (poiList.isEmpty()) return null

        // Compared directly with a Euclidean distance in raw latitude and longitude units.
        // Example: offsets of 0.0001 in both give sqrt(2e-8) ≈ 0.000141, which is inside the
        // tolerance.
        val destinationDiffTolerance = 0.0002
        var closestDistance = Double.MAX_VALUE
        var poiIntersectCarLocation: Poi? = null
        val carLocation = GeoPoint(target.latitude, target.longitude)

        // Firstly look if we intersect with a POI.
        val poiThatIncludesCarLocation =
            poiList.firstOrNull { poi -> poi.geometry.type != GeometryType.Point && poi.geometry.isInside(carLocation) }
        // Containment wins over proximity. Point POIs are skipped in the containment pass and are
        // only reached by the nearest-position search.
        if (poiThatIncludesCarLocation != null) {
            poiIntersectCarLocation = poiThatIncludesCarLocation
        } else {
            // If car does not intersect with a POI, than find closest in radius
            closestDistance = Double.MAX_VALUE

            // closestDistance only shrinks, so any later assignment is nearer than an earlier one.
            // The result is the overall nearest POI if that one is within tolerance, and null
            // otherwise; ties keep the first POI because the comparison is strict.
            for (poi in poiList) {
                val latDiff = (poi.position.lat - target.latitude).pow(2.0)
                val lonDiff = (poi.position.lon - target.longitude).pow(2.0)
                val distance = sqrt(lonDiff + latDiff)

                if (distance < closestDistance) {
                    closestDistance = distance

                    if (closestDistance < destinationDiffTolerance) {
                        poiIntersectCarLocation = poi
                    }
                }
            }
        }
        return poiIntersectCarLocation
    }

    /**
     * Falls back to 15 when the configuration chain is incomplete or the value is null.
     */
    private fun getMarkMyCarWarningThreshold() = Pointr.getPointr()?.configurationManager
        ?.globalConfiguration?.userInterfaceConfiguration?.markMyCarWarningThreshold ?: 15f

    /**
     * Failure path shared by handlePathUpdate. It posts to the view thread, clears the loader and
     * the duration text, and passes the error message into onComplete, so onComplete gets a
     * non-null string on failure and null on success.
     */
    private fun handleOnComplete(onComplete: (distance: String?) -> Unit = {}, errorMessage: String?) {
        post {
            setLoading(false)
            binding?.carMarkerTakeMeThereTravelDuration?.visibility = View.GONE
            onComplete(errorMessage)
        }
    }

    /**
     * Calculates the route to the car and shows its duration and distance,
     * [onComplete] is executed on main thread.
     */
    internal fun handlePathUpdate(onComplete: (distance: String?) -> Unit = {}) {
        // Returns without calling onComplete when the binding is gone.
        val binding = binding ?: return
        val car = Pointr.getPointr()?.myCarFeature
        if (car == null) {
            handleOnComplete(onComplete, "Car feature is null")
            return
        }

        // Cleared first so the take me there button cannot reuse a route from an earlier mode or
        // location while the new one is being computed.
        this.route = null
        // The calculation is tied to the widget's lifecycle scope. Without that scope the request
        // is reported as an error instead of being started.
        val scope = mapDataWorker?.get()?.mapWidget?.get()?.lifecycleScope
        if (scope == null) {
            Plog.w("handleRouteCalculation skipped: lifecycleScope is null")
            handleOnComplete(onComplete, "lifecycleScope is null")
            return
        }

        handleRouteCalculation(
            scope,
            car,
            mapDataWorker?.get()?.mapWidget?.get(),
            {
                // Start callback: shows the loader, which through arrangeNavigatingState also
                // disables the action buttons.
                setLoading(true)
                binding.carMarkerTakeMeThereTravelDuration.visibility = View.GONE
            },
            { route, distance, errorMessage ->
                this@MarkMyCarBottomSheet.route = route
                // With a route, its travelTime and walkingDistance are shown. With no route but a
                // distance, that single value is passed as both duration and distance. With
                // neither, the error completion runs.
                if (route == null) {
                    if (distance == null) {
                        handleOnComplete(onComplete, errorMessage)
                    } else {
                        updatePathInfo(distance, distance, onComplete)
                    }
                } else {
                    updatePathInfo(
                        durationInSeconds = route.travelTime,
                        distanceInMeters = route.walkingDistance,
                        onComplete = onComplete
                    )
                }
            }
        )
    }

    /**
     * Off the UI thread it re-posts itself and returns. The listener removal and the job cancel
     * happen before the worker check, so they run even when the map is already gone.
     */
    fun hide(withDismissEvent: Boolean = true) {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { hide(withDismissEvent) }
            return
        }
        Pointr.getPointr()?.positioningManager?.removeListener(positionManagerListener)

        // Cancel any running route calculation
        routeCalculationJob?.cancel()
        val parent = mapDataWorker?.get() ?: return
        val mapWidget = parent.mapWidget?.get() ?: return
        setLoading(false)
        // An expanded sheet is collapsed before the peek height shrinks to 0.
        if (bottomSheet.isExpanded)
            collapse()
        locationInvalidToastMessageModel?.let {
            mapWidget.dismissToastMessage(it)
        }
        mapWidget.dismissToastMessage(userPositionAwayFromCarToastMessageModel)
        // Resets the accessibility layout without animation, so the sheet reopens with matching
        // colours and alignment.
        changeLayoutAccordingToAccessibility(shouldAnimate = false)

        // A peek height of 0 means the sheet is already hidden: no animation runs and no Dismiss
        // event is sent, so repeated calls have no further effect.
        if (bottomSheet.behavior.peekHeight == 0) {
            Plog.v("No need to dismiss as its already hidden")
            return
        }
        animatePeekHeight(0)
        // With false the sheet hides without advertising Dismiss to the listeners.
        if (withDismissEvent)
            mapWidget.advertise {
                (it as? MarkMyCarDetailsEventsListener)?.onMarkMyCarDetailsEvent(
                    this,
                    MarkMyCarDetailsEvent.Dismiss
                )
            }
    }

    /**
     * Hides the car layer on the map.
     */
    fun hideLayer() {
        executor.runOnUiThread {
            markMyCarPTRMapLayer?.setVisible(false)
        }
    }

    /**
     * Looser than isVisible: any non-zero peek height counts, whereas isVisible requires the peek
     * height to equal the peek view's full height.
     */
    override fun isBottomSheetVisible(): Boolean {
        if (!this::bottomSheet.isInitialized) {
            Plog.w("BottomSheet is not initialized")
            return false
        }
        return this@MarkMyCarBottomSheet.bottomSheet.behavior.peekHeight != 0
    }

    /**
     * Compares the camera target, where the car is being placed, with the widget's last calculated
     * user position. Missing map, camera or position data yields false, so no warning is shown.
     */
    fun isUserPositionFarAwayFromCarLocation(): Boolean {
        val mapDataWorker = mapDataWorker?.get() ?: return false
        val mapWidget = mapDataWorker.mapWidget?.get() ?: return false
        val mapFragment = mapWidget.mapFragment ?: return false
        val map = mapFragment.mapLibreMap?.get() ?: return false
        val target = map.cameraPosition?.target ?: return false
        val myLevel = mapFragment.level
        val calculatedPosition = mapWidget.lastCalculatedPosition ?: return false
        val userLevel = calculatedPosition.level
        val userPosition = LatLngHolder(calculatedPosition.lat, calculatedPosition.lon)
        val distanceAndBearing = Utils.computeDistanceAndBearing(
            GeoPoint(target.latitude, target.longitude),
            GeoPoint(userPosition.latitude, userPosition.longitude)
        )
        val warningDistance = getMarkMyCarWarningThreshold()

        // Example with the default threshold of 15: no user level and a distance of 20 gives true;
        // same level and 10 gives false; a different level gives true whatever the distance. A
        // user level paired with a null map level falls into the different-level case.
        return when {
            userLevel == null && distanceAndBearing.distance > warningDistance -> true
            userLevel != null && userLevel == myLevel && distanceAndBearing.distance > warningDistance -> true
            userLevel != null && userLevel != myLevel -> true
            else -> false
        }
    }

    /**
     * Fully shown means the sheet's peek height equals the current height of its peek view. A
     * missing or zero-height peek view counts as hidden.
     */
    fun isVisible(): Boolean {
        if (!this::bottomSheet.isInitialized) return false
        val peekHeightView = bottomSheet.peekHeightView ?: return false
        if (peekHeightView.height == 0) return false

        return bottomSheet.behavior.peekHeight == peekHeightView.height
    }

    /**
     * Removal is fire-and-forget; the completion callback is ignored.
     */
    fun removeLayer(mapFragment: PTRMapFragment) {
        markMyCarPTRMapLayer?.let { mapFragment.removeLayer(it.identifier) { _, _ -> } }
            ?: Plog.e("markMyCarPTRMapLayer is null. Cannot remove layer")
    }

    /**
     * Stores the camera centre as the car. It picks level or site positioning, attaches any
     * overlapping POI name, replaces the previous car feature, and draws the new one.
     */
    fun saveLocation() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                saveLocation()
            }
            return
        }

        val markMyCarBottomSheet = this
        val mapDataWorker = markMyCarBottomSheet.mapDataWorker?.get() ?: return
        val mapWidget = mapDataWorker.mapWidget?.get() ?: return
        val mapFragment = mapWidget.mapFragment ?: return
        val mapLibreMap = mapFragment.mapLibreMap?.get() ?: return
        val target = mapLibreMap.cameraPosition?.target ?: return
        // Round trip through screen coordinates; if the screen projection is unavailable, the
        // point falls back to screen position (0, 0).
        val screenLocation = mapFragment.mapLibreMap?.get()?.projection?.toScreenLocation(target)
        val top = screenLocation?.y ?: 0f
        val left = screenLocation?.x ?: 0f

        val targetLatLong =
            mapFragment.mapLibreMap?.get()?.projection?.fromScreenLocation(
                PointF(
                    left,
                    top
                )
            )
                ?: return
        val geoPoint = GeoPoint(targetLatLong.latitude, targetLatLong.longitude)
        val site = mapDataWorker.site ?: return
        val level = mapDataWorker.level
        val building =
            site.buildings.lastOrNull { building ->
                building.geometry.isInside(
                    GeoPoint(
                        targetLatLong.latitude,
                        targetLatLong.longitude
                    )
                )
            }
        // Uses level-based positioning only when some building contains the point and the worker
        // has a level; otherwise the position is site-wide. Only the presence of a building is
        // checked here.
        val position = when {
            building == null || level == null -> Position(geoPoint, site)
            else -> Position(geoPoint, level)
        }
        val overlappingPoi = findOverlappingPoi()
        // A fresh random identifier is made on each save, so an edited location becomes a new
        // feature.
        val uuid = UUID.randomUUID()
        val title = context.getString(R.string.mark_my_car_title_str)
        // An empty string, not null, is stored when no POI overlaps.
        val poiName = overlappingPoi?.name ?: ""
        val attributes = mapOf(
            "mark_my_car_poi" to poiName,
            "mark_my_car_title" to context.getString(R.string.mark_my_car_title_str)
        )
        val marker = PTRFeature(
            identifier = uuid,
            name = title,
            typeCode = "mark-my-car",
            geometry = geoPoint,
            position = position,
            attributes = attributes
        )
        // Delete old car marker if exists
        val pointr = Pointr.getPointr()
        // Existing car features are removed from the map only when a car was already saved.
        if (pointr != null && pointr.myCarFeature != null) {
            mapFragment.removeCarFeatures()
        }
        Pointr.getPointr()?.myCarFeature = marker
        addCarOnMap()
    }

    /**
     * Also dims and disables the actions through arrangeNavigatingState. The loader becomes
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    fun setLoading(isLoading: Boolean) {
        arrangeNavigatingState(isLoading)
        binding?.carMarkerTakeMeThereLoader?.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Enters the marking state. A new mark focuses on the user's current position and an edit
     * focuses on the saved car, with zoom 18 when the fragment gives none.
     */
    fun setMarkingView(isEdit: Boolean) {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                setMarkingView(isEdit)
            }
            return
        }
        val markMyCarBottomSheet = this
        val mapDataWorker = markMyCarBottomSheet.mapDataWorker?.get() ?: return
        val mapWidget = mapDataWorker.mapWidget?.get() ?: return
        mapWidget.userInteractionOccurred = true
        // Handle map focus
        if (!isEdit)
            handleMapFocus(Pointr.getPointr()?.positioningManager?.currentCalculatedPosition, mapWidget.mapFragment?.defaultLocationZoomLevel ?: 18.0)
        else {
            val myCarFeatureLocation = Pointr.getPointr()?.myCarFeature?.position
            handleMapFocus(myCarFeatureLocation, mapWidget.mapFragment?.defaultLocationZoomLevel ?: 18.0)
        }
        // The selected-state views and the car layer are hidden before the pin and the marking
        // actions appear.
        setVisibilityOfSelectedViews(false)
        setVisibilityOfMarkingViews(true)

        // Posted so that carPinView has been laid out; its bottom margin is then set equal to its
        // own height.
        post {
            mapWidget.mapWidgetBinding?.carPinView?.setMargins(
                0,
                0,
                0,
                mapWidget.mapWidgetBinding?.carPinView?.height ?: 0
            )
        }

        // Measures at the current exact width with an unspecified height to get the content's
        // natural height, which becomes the new peek height.
        binding?.markerDetailLayout?.requestLayout()
        binding?.markerDetailLayout?.measure(
            View.MeasureSpec.makeMeasureSpec(binding?.markerDetailLayout?.width ?: 0, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val height = binding?.markerDetailLayout?.measuredHeight ?: 0
        // updateView is passed as the animation callback. It only acts once isVisible holds, that
        // is, once the peek height matches the view height.
        animatePeekHeight(height) {
            updateView()
        }

        // Moves the map widget's other components up by the sheet height.
        mapWidget.setComponentContainerBottomMargin(height)
        // Registered for the marking and editing states; hide and setSelectedView remove it.
        positionManager?.addListener(positionManagerListener)
    }

    /**
     * Shows the saved car. It stops position tracking, does nothing more while navigating or
     * calculating a route, swaps in the selected views, and zooms to the car.
     */
    fun setSelectedView() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                setSelectedView()
            }
            return
        }
        val positionManager = this.positionManager
        positionManager?.removeListener(positionManagerListener)
        val mapDataWorker = mapDataWorker?.get() ?: return
        val mapWidget = mapDataWorker.mapWidget?.get() ?: return
        val isNavigating = mapWidget.isNavigating
        val isCalculatingNavigation = mapWidget.isCalculatingNavigation.get()

        if (isNavigating || isCalculatingNavigation) return

        setVisibilityOfMarkingViews(false)
        setVisibilityOfSelectedViews(true)

        // With no saved car, the selected views are already shown but nothing is zoomed or filled
        // in.
        val feature = Pointr.getPointr()?.myCarFeature ?: return

        mapWidget.userInteractionOccurred = true

        val siteIdentifier = feature.position.siteIdentifier
        val buildingIdentifier = feature.position.buildingIdentifier
        val levelIndex = feature.position.levelIndex
        // Only a missing attribute hides the label. A car saved with no overlapping POI has an
        // empty name, so the label stays visible with empty text.
        val poiName = feature.attributes["mark_my_car_poi"] as? String
        if (poiName != null) {
            binding?.markerSubLocation?.visible()
            binding?.markerSubLocation?.text = poiName
        } else {
            binding?.markerSubLocation?.gone()
        }

        val pointToPin = GeoPoint(feature.position.lat, feature.position.lon)
        // Zoom on feature
        mapWidget.zoomToLocation(
            siteIdentifier,
            buildingIdentifier,
            levelIndex,
            pointToPin,
            mapWidget.mapFragment?.defaultLocationZoomLevel ?: 18.0,
            DoubleArray(4)
        ) {
            // After the zoom, the map components are raised by the sheet's last measured height.
            mapWidget.setComponentContainerBottomMargin(binding?.markerDetailLayout?.measuredHeight ?: 0)
        }
    }

    /**
     * Shows the car layer on the map.
     */
    fun showLayer() {
        executor.runOnUiThread {
            markMyCarPTRMapLayer?.setVisible(true)
        }
    }

    /**
     * Refreshes the marking texts and the confirm button from the camera centre. A valid position
     * enables confirm and rechecks the distance toast; an invalid one disables confirm and shows
     * the invalid-location toast while the sheet is visible.
     */
    @SuppressLint("SetTextI18n")
    fun updateLocationInformation(site: Site?) {
        val markMyCarBottomSheet = this
        val mapDataWorker = markMyCarBottomSheet.mapDataWorker?.get()
        val mapWidget = mapDataWorker?.mapWidget?.get()
        val mapFragment = mapWidget?.mapFragment
        val mapLibreMap = mapFragment?.mapLibreMap?.get()
        val worldPosition = mapLibreMap?.cameraPosition?.target
        // Valid only when the camera centre lies inside the site geometry. A null site or a null
        // camera target also makes it false.
        val isLocationValid = site != null && worldPosition != null && site.geometry.isInside(GeoPoint(worldPosition.latitude, worldPosition.longitude))
        val building =
            if (worldPosition != null && site != null) site.buildings?.lastOrNull { building -> building.geometry.isInside(GeoPoint(worldPosition.latitude, worldPosition.longitude)) } else null
        val level = markMyCarBottomSheet.mapDataWorker?.get()?.level
        val overlappingPoi = findOverlappingPoi()

        if (overlappingPoi != null) {
            binding?.markerSubLocation?.text = overlappingPoi.name
            binding?.markerSubLocation?.visible()
        } else
            binding?.markerSubLocation?.gone()

        // The visibility calls run inside each branch before the text is assigned. "Level /
        // Building" needs both a worker level and a containing building; otherwise the site name
        // is shown, and with no site the text is blank and invisible.
        binding?.markerLocation?.text =
            if (level != null && building != null) {
                binding?.markerLocation?.visible()
                "${level.name} / ${building.name}"
            } else if (site != null) {
                binding?.markerLocation?.visible()
                site.name
            } else {
                binding?.markerLocation?.invisible()
                ""
            }

        // The texts above are updated even without a widget, but the button state and the toasts
        // need one.
        val mapWidgetPTR = markMyCarBottomSheet.mapDataWorker?.get()?.mapWidget?.get() ?: return
        if (isLocationValid) {
            // The tint is cleared before it is reassigned. Both branches end with the theme's base
            // tint, so only clickability and text colour differ between them.
            binding?.confirmButton?.backgroundTintList = null
            binding?.confirmButton?.isClickable = true
            binding?.confirmButton?.backgroundTintList =
                ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.baseColor)
            binding?.confirmText?.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v0)

            locationInvalidToastMessageModel?.let { mapWidgetPTR.dismissToastMessage(it) }

            checkUserPositionAndArrangeToastVisibility(mapWidgetPTR)
        } else {
            binding?.markerSubLocation?.gone()
            binding?.markerLocation?.invisible()
            // Disabled through isClickable only. The distance toast is dismissed while the
            // location is invalid.
            binding?.confirmButton?.isClickable = false
            binding?.confirmText?.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v100)
            mapWidgetPTR.dismissToastMessage(userPositionAwayFromCarToastMessageModel)

            if (isVisible())
                locationInvalidToastMessageModel?.let { toastMessageModel ->
                    mapWidgetPTR.queueToastMessageModel(toastMessageModel)
                }
            else
                locationInvalidToastMessageModel?.let { mapWidgetPTR.dismissToastMessage(it) }
            binding?.confirmButton?.backgroundTintList =
                ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.baseColor)
        }
    }

    /**
     * Switches to the UI thread when called from another thread.
     * @param isVisible If its true mark my car button will be visible else it is gone.
     */
    fun updateMarkMyCarBtnUi(isVisible: Boolean, isFeatureSaved: Boolean) {
        // isVisible here is the parameter, not the view method; isFeatureSaved chooses the colour
        // scheme.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { updateMarkMyCarBtnUi(isVisible, isFeatureSaved) }
            return
        }

        val mapWidgets = mapDataWorker?.get()?.mapWidget?.get()
        if (mapWidgets == null) {
            Plog.w("Map widget is null, cannot decide on mark my car button")
            return
        }

        if (!isVisible) {
            Plog.v("Mark my car button is set to invisible")
            mapWidgets.mapWidgetBinding?.markMyCarBtn?.gone()
        } else {
            Plog.v("Mark my car button is set to visible")
            val markMyCarBtn = mapWidgets.mapWidgetBinding?.markMyCarBtn ?: return
            markMyCarBtn.visible()

            // A saved car shows a white icon on a navy background; an unsaved one shows the
            // reverse. Each has its own content description.
            if (isFeatureSaved) {
                markMyCarBtn.imageTintList = ColorStateList.valueOf(android.graphics.Color.WHITE)
                markMyCarBtn.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.navy_blue)
                )
                markMyCarBtn.contentDescription =
                    resources.getString(R.string.mark_my_car_description_str_blue)
            } else {
                markMyCarBtn.backgroundTintList =
                    ColorStateList.valueOf(android.graphics.Color.WHITE)
                markMyCarBtn.imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.navy_blue
                    )
                )
                markMyCarBtn.contentDescription =
                    resources.getString(R.string.mark_my_car_description_str_white)
            }
        }
    }

    /**
     * Re-applies the theme colours, click listeners, accessibility layout, sheet setup and locale
     * texts. init calls it, and each call replaces the listeners and calls initBottomSheet again.
     */
    fun updateTheme() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                updateTheme()
            }
            return
        }
        binding?.apply {
            markerTitle.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v1000)
            markerSubLocation.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
            markerLocation.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v500)
            dismissBtn.imageTintList =
                ColorStateList.valueOf(PTRMapWidgetFragment.theme.foregroundColor.v500)
            carMarkerTakeMeThereBtn.setCardBackgroundColor(PTRMapWidgetFragment.theme.themeColor.baseColor)
            confirmButton.setCardBackgroundColor(PTRMapWidgetFragment.theme.themeColor.baseColor)
            cancelButton.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v900)
            cancelBtnText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v600)
            confirmText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v0)
            markerDetailsViewContainer.backgroundTintList =
                ColorStateList.valueOf(PTRMapWidgetFragment.theme.backgroundColor.v1000)
            editBtn.setTextColor(PTRMapWidgetFragment.theme.themeColor.baseColor)
            carMarkerTakeMeThereText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v0)
            carMarkerTakeMeThereTravelDuration.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v100)
            clearBtn.setTextColor(PTRMapWidgetFragment.theme.dangerColor.baseColor)
            confirmButton.backgroundTintList =
                ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.baseColor)
            markerLogoImage.imageTintList = ColorStateList.valueOf(PTRTheme.defaultThemeColor.v800)
            markerLogoImage.backgroundTintList =
                ColorStateList.valueOf(PTRTheme.defaultBackgroundColor.v900)

            // The buttons only advertise events; the listeners decide what saving, cancelling or
            // closing does.
            confirmButton.setOnClickListener { notifyMarkMyCarEvent(MarkMyCarDetailsEvent.Save) }
            cancelButton.setOnClickListener { notifyMarkMyCarEvent(MarkMyCarDetailsEvent.Cancel) }
            // Edit and clear are ignored while a route is being calculated; the other buttons are
            // not guarded here.
            editBtn.setOnClickListener {
                if (mapDataWorker?.get()?.mapWidget?.get()?.isCalculatingNavigation?.get() == true) {
                    Plog.v("We are calculating navigation, ignoring event")
                    return@setOnClickListener
                }
                notifyMarkMyCarEvent(MarkMyCarDetailsEvent.Edit)
            }
            clearBtn.setOnClickListener {
                if (mapDataWorker?.get()?.mapWidget?.get()?.isCalculatingNavigation?.get() == true) {
                    Plog.v("We are calculating navigation, ignoring event")
                    return@setOnClickListener
                }
                notifyMarkMyCarEvent(MarkMyCarDetailsEvent.Clear)
            }
            // Indoors, with both a cached route and a saved car, the route goes straight to the
            // navigation listeners. Otherwise a Navigate event is advertised.
            carMarkerTakeMeThereBtn.setOnClickListener {
                val myCarFeature = Pointr.getPointr()?.myCarFeature
                val currentCalculatedPosition = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition
                val calculatedRoute = route
                // An already calculated route is reused when the user is indoors
                if (calculatedRoute != null && myCarFeature != null &&
                    currentCalculatedPosition?.type == CalculatedPosition.PositionType.INDOOR
                ) {
                    notifyRouteCalculationFinished(myCarFeature, calculatedRoute)
                } else {
                    notifyMarkMyCarEvent(MarkMyCarDetailsEvent.Navigate)
                }
            }
            dismissBtn.setOnClickListener { notifyMarkMyCarEvent(MarkMyCarDetailsEvent.Close) }
            accessibilityIcon.setOnClickListener { changeAccessibility() }

            changeLayoutAccordingToAccessibility(shouldAnimate = false)
            // Measured height is used as the peek height of the sheet
            val height = markerDetailLayout.measuredHeight
            initBottomSheet(
                this@MarkMyCarBottomSheet,
                false,
                height,
                markerDetailLayout,
                binding!!.markerDetailsViewContainer
            )
            // The marking actions start hidden; setMarkingView shows them.
            binding?.markActionView?.gone()
        }
        // The localized texts and the layout direction are set after the styling.
        updateAccordingToLocale()
    }

    /**
     * Switches to the UI thread when called from another thread.
     */
    fun updateView(
        isInitialUpdate: Boolean = false,
    ) {
        // Same UI-thread hop as the other public methods.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                updateView(isInitialUpdate)
            }
            return
        }

        val mapDataWorker = mapDataWorker?.get() ?: return
        val mapWidget = mapDataWorker.mapWidget?.get() ?: return
        // Skipped while navigating, while calculating, or when the sheet is not fully peeked. The
        // work is queued on componentsShownTaskHandler instead of running at once.
        if (!mapWidget.isNavigating && !mapWidget.isCalculatingNavigation.get() && isVisible()) {
            mapWidget.componentsShownTaskHandler.handle {
                updateLocationInformation(mapDataWorker.site)
                // Only the initial update forces the distance check. updateLocationInformation
                // already rechecks it for valid locations.
                if (isInitialUpdate) checkUserPositionAndArrangeToastVisibility(mapWidget)
            }
        }
    }

    /**
     * @param isNavigating if its true the edit, clear, accessibility and take me there buttons are dimmed and disabled
     */
    private fun arrangeNavigatingState(isNavigating: Boolean) {
        // setLoading uses this to lock the actions during route calculation. Only edit and clear
        // are dimmed; take me there and accessibility are disabled without dimming.
        val binding = binding ?: return
        binding.editBtn.alpha = if (isNavigating) 0.4f else 1f
        binding.clearBtn.alpha = if (isNavigating) 0.4f else 1f

        binding.carMarkerTakeMeThereBtn.isEnabled = !isNavigating
        binding.editBtn.isEnabled = !isNavigating
        binding.clearBtn.isEnabled = !isNavigating
        binding.accessibilityIcon.isEnabled = !isNavigating
    }

    /**
     * False when the SDK or the wayfinding manager is unavailable.
     */
    private fun isAccessiblePath(): Boolean {
        val mode = Pointr.getPointr()?.wayfindingManager?.currentMode
        return mode == WayfindingMode.ACCESSIBLE
    }

    /**
     * Captures the sheet and submits the advertise call to the pool, so listeners receive it on a
     * pool thread.
     */
    private fun notifyMarkMyCarEvent(markMyCarDetailsEvent: MarkMyCarDetailsEvent) {
        val markMyCarBottomSheet = this
        listenerNotifierThread.submit {
            markMyCarBottomSheet.mapDataWorker?.get()?.mapWidget?.get()?.advertise {
                (it as? MarkMyCarDetailsEventsListener)?.onMarkMyCarDetailsEvent(
                    markMyCarBottomSheet,
                    markMyCarDetailsEvent
                )
            }
        }
    }

    /**
     * Reports an already calculated route to NavigationEventsListener implementations from a pool
     * thread, with no error by default.
     */
    private fun notifyRouteCalculationFinished(
        carFeature: PositionAware,
        route: Route?,
        errorMessage: PTRBaseError? = null
    ) {
        listenerNotifierThread.submit {
            mapDataWorker?.get()?.mapWidget?.get()?.advertise { listener ->
                (listener as? NavigationEventsListener)
                    ?.onRouteCalculationFinishedV2(carFeature, route, errorMessage)
            }
        }
    }

    /**
     * Does nothing without a wayfinding manager; isAccessiblePath then keeps returning the
     * previous mode.
     */
    private fun setAccessiblePath(value: Boolean) {
        val wayfindingManager = Pointr.getPointr()?.wayfindingManager ?: return
        wayfindingManager.currentMode = if (value) WayfindingMode.ACCESSIBLE else WayfindingMode.NORMAL
    }

    /**
     * Insets need an attached view. Otherwise a one-shot global layout listener removes itself
     * first and then applies the insets after the first layout.
     */
    private fun setInitialInsets() {
        if (isAttachedToWindow) {
            applyInsetsToView()
        } else {
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    applyInsetsToView()
                }
            })
        }
    }

    /**
     * Needs the map widget's binding because the car pin sits on the map, not in this sheet.
     * Showing sets the dotted border; hiding leaves the border as it is.
     */
    private fun setVisibilityOfMarkingViews(visible: Boolean) {
        val binding = binding ?: return
        val mapDataWorker = mapDataWorker?.get() ?: return
        val mapWidget = mapDataWorker.mapWidget?.get() ?: return
        val mapWidgetBinding = mapWidget.mapWidgetBinding ?: return
        if (visible) {
            binding.locationParent.setBackgroundResource(R.drawable.dotted_rounded_border)
            mapWidgetBinding.carPinView.visible()
            binding.markActionView.visible()
        } else {
            mapWidgetBinding.carPinView.gone()
            binding.markActionView.gone()
        }
    }

    /**
     * Also toggles the car map layer. Showing sets the solid border and reveals the four action
     * controls.
     */
    private fun setVisibilityOfSelectedViews(visible: Boolean) {
        val binding = binding ?: return
        if (visible) {
            showLayer()
            binding.locationParent.setBackgroundResource(R.drawable.blue_rounded_border)

            binding.carMarkerTakeMeThereBtn.visible()
            binding.accessibilityIcon.visible()
            binding.editBtn.visible()
            binding.clearBtn.visible()
        } else {
            hideLayer()

            binding.carMarkerTakeMeThereBtn.gone()
            binding.accessibilityIcon.gone()
            binding.editBtn.gone()
            binding.clearBtn.gone()
        }
    }

    /**
     * Layout direction follows context.isRtl and is applied to markerDetailLayout only.
     */
    private fun updateAccordingToLocale() {
        binding?.apply {
            carMarkerTakeMeThereText.text = context.getString(R.string.take_me_there)
            markerTitle.text = context.getString(R.string.my_car_location_str)
            editBtn.text = context.getString(R.string.edit_str)
            clearBtn.text = context.getString(R.string.clear_str)
            confirmText.text = context.getString(R.string.confirm_str)
            cancelBtnText.text = context.getString(R.string.action_cancel)
            if (isAccessiblePath()) {
                carAccessibilityIndicatorText.text = context.getString(R.string.on)
            } else {
                carAccessibilityIndicatorText.text = context.getString(R.string.off)
            }
            markerDetailLayout.layoutDirection = if (context.isRtl) {
                ViewCompat.LAYOUT_DIRECTION_RTL
            } else {
                ViewCompat.LAYOUT_DIRECTION_LTR
            }
        }
    }

    /**
     * Shows the route duration and distance on the take me there button.
     * @param onComplete is executed on main thread.
     */
    private fun updatePathInfo(
        durationInSeconds: Double,
        distanceInMeters: Double,
        onComplete: (distance: String?) -> Unit = {},
    ) {
        // Both values must be non-zero; zero in either one is reported through onComplete as an
        // error.
        val binding = binding ?: return
        if (durationInSeconds == 0.0 || distanceInMeters == 0.0) {
            post {
                setLoading(false)
                binding.carMarkerTakeMeThereTravelDuration.visibility = View.GONE
                onComplete("Cannot update route info with no distance or duration")
            }
        } else {
            // Example: 125.7 seconds is cut to 125 by toLong before formatting. The final text is
            // "duration - distance".
            val durationText = NamedTimeUnit.convertSecondsToDurationString(
                durationInSeconds.toLong(),
                true,
                context
            )

            val distanceText = durationText + " - " + convertDistanceByLocale(distanceInMeters, context)

            post {
                setLoading(false)
                binding.carMarkerTakeMeThereTravelDuration.text = distanceText
                binding.carMarkerTakeMeThereTravelDuration.visibility = View.VISIBLE
                onComplete(null)
            }

            // Logged from the calling thread, before the posted UI update has necessarily run.
            Plog.v("(accessible: ${isAccessiblePath()}) Route info updated: $distanceText")
        }
    }

    /**
     * Sets only the left and right system-bar insets as margins on the sheet's root view; top and
     * bottom are untouched. Explicit insets take priority over the root window's, and without
     * either nothing changes.
     */
    override fun applyInsetsToView(insets: Insets?) {
        val paddedInsetsView = bottomSheet.rootView ?: return
        val rootWindowInsets = ViewCompat.getRootWindowInsets(paddedInsetsView)
        val safeInsets = insets ?: rootWindowInsets?.getInsets(WindowInsetsCompat.Type.systemBars()) ?: return

        paddedInsetsView.post {
            val params = paddedInsetsView.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = safeInsets.left
            params.rightMargin = safeInsets.right
            paddedInsetsView.layoutParams = params
        }
    }

    /**
     * Looked up fresh on each read, so it follows whichever positioning manager the SDK currently
     * exposes.
     */
    val positionManager: PositioningManager?
        get() = Pointr.getPointr()?.positioningManager
    /**
     * Kept as one instance so removeListener gets the same object that addListener registered.
     */
    val positionManagerListener = object : PositioningManager.Listener {
        override fun onPositioningManagerCalculatedPosition(calculatedPosition: CalculatedPosition) {
            val mapWidget = mapDataWorker?.get()?.mapWidget?.get() ?: return
            // Only the marking and editing states react to position changes
            val isVisible = markMyCarViewModel?.markMyCarState?.value?.markMyCarDetailsViewLayoutState
                ?.let { it is MarkMyCarDetailsViewLayoutState.Edit || it is MarkMyCarDetailsViewLayoutState.Mark } == true
            // Position updates outside marking and editing are ignored.
            if (!isVisible) return
            checkUserPositionAndArrangeToastVisibility(mapWidget)
        }
    }

    /**
     * Only triggers a refresh; updateView's own checks decide whether anything changes.
     */
    fun handleLevelChange(level: Level) {
        Plog.v("Level changed to: ${level.name}")
        updateView()
    }

    /**
     * @param location Position to focus on. When it is on another level than the shown one the map zooms to it,
     * otherwise the camera moves to it. If location has no site, the camera focus uses its defaults.
     * @param defaultLocationZoomLevel Target zoom level
     */
    fun handleMapFocus(location: Position?, defaultLocationZoomLevel: Double) {
        // Example: a location on level 2 while the worker shows level 1 zooms with zoomToLocation.
        // The same level or a null level moves the camera with focus, and a null site uses the
        // default focus.
        val mapWidget = mapDataWorker?.get()?.mapWidget?.get() ?: return
        if (location?.site != null) {
            if (location.level != null && location.level != mapDataWorker?.get()?.level) {
                post {
                    mapWidget.zoomToLocation(
                        location.siteIdentifier,
                        location.buildingIdentifier,
                        location.levelIndex,
                        GeoPoint(location.lat, location.lon),
                        defaultLocationZoomLevel,
                        DoubleArray(4)
                    ) {}
                }
                return
            }
            post { PTRCameraManager.focus(location.lat, location.lon) {} }
            return
        }
        post { PTRCameraManager.focus {} }
    }

    /**
     * Creates the car symbol layer with max zoom 24. Its min zoom follows the building outline
     * layer's max zoom, or 13 when that is missing; the icon is anchored at its bottom and may
     * overlap other symbols.
     */
    fun addLayer(mapFragment: PTRMapFragment) {
        markMyCarPTRMapLayer = PTRMapSymbolLayer("mark-my-car").apply {
            maxZoom = 24f
        }
        markMyCarPTRMapLayer?.iconAnchor = PTRMapSymbolLayer.PTRMapLayerItemAnchorType.bottom
        val minZoom = mapFragment.mapDataWorker?.getLayerBuildingOutline()?.maxZoom ?: 13f
        markMyCarPTRMapLayer?.minZoom = minZoom
        markMyCarPTRMapLayer?.iconImageIdentifier = "ic_car_pin"
        markMyCarPTRMapLayer?.iconSize = 1f
        markMyCarPTRMapLayer?.iconImage =
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_car_pin
            )
        markMyCarPTRMapLayer?.iconAllowOverlap = true
        markMyCarPTRMapLayer?.let { mapFragment.addLayer(it) { _, _ -> } }
            ?: Plog.e("markMyCarPTRMapLayer is null")
    }

    /**
     * Draws the saved car on the widget's UI executor. It requests the car's level with a callback
     * bound to this sheet and adds the feature to the car layer, returning early if the car, map
     * or layer is missing.
     */
    internal fun addCarOnMap() {
        val pointr = Pointr.getPointr() ?: return
        val carFeature = pointr.myCarFeature ?: return
        val mapDataWorker = mapDataWorker?.get() ?: return
        val mapWidget = mapDataWorker.mapWidget?.get() ?: return
        val mapFragment = mapWidget.mapFragment ?: return
        val symbolLayer = markMyCarPTRMapLayer ?: return

        mapFragment.mapWidget?.get()?.executor?.runOnUiThread {
            this.mapDataWorker?.get()?.mapWidget?.get()?.ptrSiteDataProvider?.getLevel(
                PTRIdentifier(carFeature.position.siteIdentifier, false),
                PTRIdentifier(carFeature.position.buildingIdentifier, false),
                carFeature.position.levelIndex,
                AddCarOnMapFeatureLevelCallback(this@MarkMyCarBottomSheet)
            )
            mapFragment.addFeatures(listOf(carFeature), symbolLayer.identifier)
        }
    }

    /**
     * Plain pair holding the user's coordinates for the distance check.
     */
    private class LatLngHolder(val latitude: Double, val longitude: Double)
}
