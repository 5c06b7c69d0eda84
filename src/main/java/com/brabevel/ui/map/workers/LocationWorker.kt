/*
 * Connects the SDK's positioning manager to MapLibre's location component: this class serves as
 * the component's location engine and compass engine, and it receives calculated positions as a
 * positioning listener. Each incoming position is checked and then handled on the UI thread. The
 * handler pushes it to the registered location and compass callbacks, redraws the heading-accuracy
 * wedge image when needed, and writes the level index onto the rendered location feature. It then
 * records it as the last position and tells the widget fragment. Construction wires everything up
 * when the map and its style are ready, and onDestroy must be called to stop the animator and
 * unregister all listeners.
 */
package com.brabevel.ui.map.workers

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.hardware.SensorManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositioningManager
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils.Companion.mapAngleFromSDKToMaplibre
import com.brabevel.core.util.Utils.Companion.normalizeAngleInDegrees
import com.brabevel.core.util.extensions.toColorInt
import com.brabevel.core.util.internal.advertise
import com.brabevel.ui.R
import com.brabevel.ui.map.models.events_listeners.PositionUpdatesEventsListener
import com.brabevel.ui.map.models.isMapboxLocationLayer
import com.brabevel.ui.map.models.updateFilter
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx
import java.lang.ref.WeakReference
import java.util.ConcurrentModificationException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.maplibre.android.location.CompassEngine
import org.maplibre.android.location.CompassListener
import org.maplibre.android.location.LocationComponentActivationOptions
import org.maplibre.android.location.LocationComponentOptions
import org.maplibre.android.location.engine.LocationEngine
import org.maplibre.android.location.engine.LocationEngineCallback
import org.maplibre.android.location.engine.LocationEngineRequest
import org.maplibre.android.location.engine.LocationEngineResult
import org.maplibre.android.location.modes.RenderMode
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.PropertyFactory.circleColor
import org.maplibre.android.style.layers.PropertyFactory.iconOpacity
import org.maplibre.android.style.layers.PropertyFactory.iconSize
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.geojson.Feature

/**
 * The fragment is held only through a weak reference, so every later access goes through get() and
 * silently does nothing once the fragment is gone.
 */
internal class LocationWorker(mapWidgetFragment: PTRMapWidgetFragment) : PositioningManager.Listener, LocationEngine, CompassEngine, ValueAnimator.AnimatorUpdateListener {

    /**
     * Callbacks that MapLibre registers through requestLocationUpdates; each handled position or
     * loss is advertised to all of them.
     */
    private val locationEngineAdvertiser = PTRAdvertiserImpl<LocationEngineCallback<LocationEngineResult>>()
    /**
     * Compass listeners added by the location component; they get the mapped heading and an
     * accuracy status on every handled position.
     */
    private val compassEngineAdvertiser = PTRAdvertiserImpl<CompassListener>()
    /**
     * Used to move position handling onto the UI thread, because map style and layer changes are
     * made there.
     */
    private val executor = PointrExecutor(LocationWorker::class.java.name)
    private val mapWidgetFragment = WeakReference(mapWidgetFragment)

    /**
     * Last accepted position, set only by setLastCalculatedPosition; null means no position or the
     * position was lost.
     */
    private var lastPosition: CalculatedPosition? = null

    /**
     * The value lastPosition held before its most recent change; it is cleared to null when an
     * invalid position is stored.
     */
    var previousCalculatedPosition: CalculatedPosition? = null
        get
        private set

    /**
     * Read once from the widget configuration at construction; it decides whether the location
     * component pulses and whether the dot layer animator is created.
     */
    var isAnimated = mapWidgetFragment.widgetConfig.isBlueDotAnimationsEnabled
        private set

    /**
     * Set when a handler is posted and cleared after it runs on the UI thread, so positions that
     * arrive while one is still queued are dropped rather than queued behind it.
     */
    private var isProcessingPosition = false

    //region - MapLibre Location Animations

    private var dotAnimator: ValueAnimator? = null
    /**
     * The location component's foreground symbol layer, kept only when animation is on so
     * onAnimationUpdate can resize and fade it.
     */
    private var dotLayer: SymbolLayer? = null

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////////////////////////////////////

    init {
        // Setup MapLibre location services if the MapLibre map is available
        getMapboxMap()?.let { mapboxMap ->
            mapboxMap.style?.let { style ->
                mapWidgetFragment.context?.let { context ->
                    setUpMapboxLocation(context, mapboxMap, style)
                    // Layer lookups by id happen after the component has been activated with this
                    // style; each lookup returns early if its layer is missing.
                    setUpMapboxLocationLayers(style)

                    // Apply the current level filter to the location layers
                    mapWidgetFragment.level?.let { level ->
                        style.layers
                            .filter { it.isMapboxLocationLayer }
                            .forEach { it.updateFilter(level, null, null, null) }
                    }

                    // Registers for live positions only after the map side is set up; nothing is
                    // registered if the map, style or context is missing.
                    Pointr.getPointr()?.positioningManager?.addListener(this)

                    // Pushes the already known position at once, so the dot appears without
                    // waiting for the next positioning update.
                    Pointr.getPointr()?.positioningManager?.currentCalculatedPosition?.let { position ->
                        onPositioningManagerCalculatedPosition(position)
                    }
                }
            }
        }
    }

    //region - MapLibre Location Feature
    private val locationFeatureMutationLock = Any()

    /**
     * Both start at the smallest positive double. The first wedge check therefore always redraws:
     * a swipe of at least 30 differs from it by far more than 5.
     */
    private var previousSwipeAngle: Double = Double.MIN_VALUE
    private var previousMetersPerPixel: Double = Double.MIN_VALUE

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Public
    ///////////////////////////////////////////////////////////////////////////

    // LocationEngine methods

    @SuppressLint("MissingPermission")
    override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
        // Returns without calling back when the positioning manager has no position.
        val calculatedPosition = getCurrentCalculatedPosition() ?: return

        // Sync with the position currently known by the positioning manager
        onPositioningManagerCalculatedPosition(calculatedPosition)

        // The sync above has already posted a loss handler for an invalid position, so the
        // callback just gets nothing here.
        if (!calculatedPosition.isValid()) {
            return
        }

        val lastLocation = LocationEngineResult.create(calculatedPosition.toAndroidLocation())
        callback.onSuccess(lastLocation)
    }

    /**
     * The request and looper are ignored. The callback only joins the advertiser, and positions
     * are pushed whenever the positioning manager reports them.
     */
    override fun requestLocationUpdates(
        request: LocationEngineRequest,
        callback: LocationEngineCallback<LocationEngineResult>,
        looper: Looper?
    ) {
        locationEngineAdvertiser.addListener(callback)
    }

    override fun requestLocationUpdates(
        request: LocationEngineRequest,
        pendingIntent: PendingIntent?
    ) = Plog.v("Not implemented")

    override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {
        locationEngineAdvertiser.removeListener(callback)
    }

    override fun removeLocationUpdates(pendingIntent: PendingIntent?) =
        Plog.v("Not implemented")

    // CompassEngine methods

    override fun addCompassListener(compassListener: CompassListener) {
        compassEngineAdvertiser.addListener(compassListener)
    }

    /**
     * No position gives UNRELIABLE, an invalid heading accuracy gives LOW, and anything else gives
     * HIGH.
     */
    override fun getLastAccuracySensorStatus(): Int {
        val currentCalculatedPosition = getCurrentCalculatedPosition()
        return when {
            currentCalculatedPosition == null -> SensorManager.SENSOR_STATUS_UNRELIABLE
            currentCalculatedPosition.headingAccuracy == PositioningTypes.INVALID_FLOAT.toDouble() -> SensorManager.SENSOR_STATUS_ACCURACY_LOW
            else -> SensorManager.SENSOR_STATUS_ACCURACY_HIGH
        }
    }

    val lastCalculatedPosition: CalculatedPosition?
        get() = lastPosition

    /**
     * Falls back to 0 when no position is known; otherwise the SDK heading is converted into
     * MapLibre's angle convention.
     */
    override fun getLastHeading(): Float =
        getCurrentCalculatedPosition()?.let {
            mapAngleFromSDKToMaplibre(it.heading).toFloat()
        } ?: 0.0f

    override fun removeCompassListener(compassListener: CompassListener) {
        compassEngineAdvertiser.removeListener(compassListener)
    }

    // Animator Listener

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator runs from 0.8 to 1.0, and that one value drives both icon size and opacity,
        // so the dot shrinks and fades together. Non-float values are ignored.
        val value = animation.animatedValue as? Float ?: return

        dotLayer?.setProperties(
            iconSize(value),
            iconOpacity(value)
        )
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal
    ///////////////////////////////////////////////////////////////////////////

    fun onDestroy() {
        // Cancelling stops further update callbacks, so the dot layer is no longer touched after
        // destruction.
        dotAnimator?.cancel()
        dotAnimator = null

        locationEngineAdvertiser.removeAllListeners()
        compassEngineAdvertiser.removeAllListeners()
        Pointr.getPointr()?.positioningManager?.removeListener(this@LocationWorker)
    }

    // PositioningManager methods

    override fun onPositioningManagerCalculatedPosition(calculatedPosition: CalculatedPosition) {
        // Invalid positions never reach the update path. They post a loss handler instead, and
        // that handler does nothing if no position was held.
        if (!calculatedPosition.isValid()) {
            executor.runOnUiThread {
                handlePositionLost("Location is not valid")
            }
            return
        }

        if (isProcessingPosition) {
            Plog.v("Already processing a position. Ignoring position update.")
            return
        }

        // The flag is set before posting and cleared only after handlePositionUpdate returns on
        // the UI thread, which keeps at most one update pending.
        isProcessingPosition = true
        executor.runOnUiThread {
            handlePositionUpdate(calculatedPosition)
            isProcessingPosition = false
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////////////////

    // Handlers

    private fun handlePositionLost(reason: String) {
        // Only the first loss after a valid position notifies anyone; later invalid positions
        // return here because lastPosition is already null.
        if (lastPosition == null) {
            return
        }

        Plog.i("Location lost: $reason")

        // Each notification step is wrapped on its own, so a failing listener does not stop the
        // compass reset, the level removal or the state clearing that follow.
        try {
            locationEngineAdvertiser.advertise { it.onFailure(RuntimeException(reason)) }
        } catch ( e: Exception) {
            Plog.w("Failed to advertise location failure: ${e.message}")
        }

        try {
            compassEngineAdvertiser.advertise {
                it.onCompassChanged(0f)
                it.onCompassAccuracyChange(SensorManager.SENSOR_STATUS_UNRELIABLE)
            }
        } catch ( e: Exception) {
            Plog.w("Failed to advertise compass change: ${e.message}")
        }

        // Passing null removes the level property from the location feature instead of setting it.
        updateLocationFeatureLevel(null)

        // Clearing last comes after the listeners are told; it also refreshes the fragment's blue
        // dot overlay with null.
        setLastCalculatedPosition(null)
    }

    private fun handlePositionUpdate(calculatedLocation: CalculatedPosition) {
        // Runs first; it returns early without redrawing if the heading or the heading accuracy is
        // invalid.
        updateHeadingAccuracyImage(calculatedLocation)

        try {
            locationEngineAdvertiser.advertise {
                it.onSuccess(
                    LocationEngineResult.create(
                        calculatedLocation.toAndroidLocation()
                    )
                )
            }
        } catch (e: Exception) {
            Plog.w("Failed to advertise location update: ${e.message}")
        }

        try {
            compassEngineAdvertiser.advertise {
                it.onCompassChanged(
                    mapAngleFromSDKToMaplibre(calculatedLocation.heading).toFloat()
                )
                // An invalid accuracy is reported as UNRELIABLE here, while
                // getLastAccuracySensorStatus reports LOW for the same case.
                it.onCompassAccuracyChange(
                    if (calculatedLocation.headingAccuracy == PositioningTypes.INVALID_FLOAT.toDouble())
                        SensorManager.SENSOR_STATUS_UNRELIABLE
                    else
                        SensorManager.SENSOR_STATUS_ACCURACY_HIGH
                )
            }
        } catch ( e: Exception) {
            Plog.w("Failed to advertise compass update: ${e.message}")
        }

        // Writes the position's level index onto the rendered location feature before the position
        // is recorded.
        updateLocationFeatureLevel(calculatedLocation.position.levelIndex)

        setLastCalculatedPosition(calculatedLocation)
    }

    // Utils

    private fun getBitmap(radius: Int, startAngle: Float, swipeAngle: Float): Bitmap {
        val paint = Paint()
        val radiusF = radius.toFloat()
        // The bitmap is radius pixels wide, so the gradient is centred in it and fades from the
        // pin colour at the centre to transparent at the edge.
        val radial = RadialGradient(
            radiusF / 2,
            radiusF / 2,
            radiusF / 2,
            getLocationPinColor(),
            Color.TRANSPARENT,
            Shader.TileMode.CLAMP
        )
        paint.shader = radial

        val bitmap = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rectF = RectF(0f, 0f, radiusF, radiusF)
        // useCenter true turns the arc into a filled wedge. Canvas angles start at 3 o'clock and
        // run clockwise.
        canvas.drawArc(rectF, startAngle, swipeAngle, true, paint)
        return bitmap
    }

    private fun getCurrentCalculatedPosition(): CalculatedPosition? =
        Pointr.getPointr()?.positioningManager?.currentCalculatedPosition

    /**
     * Reads the private fields locationLayerController, then locationLayerRenderer, then
     * locationFeature from the location component by reflection. Any missing field, null value or
     * wrong type yields null after a warning.
     */
    private fun getLocationFeature(): Feature? {
        return try {
            val localMap = getMapboxMap() ?: return null

            // 1. Access LocationComponent

            val locationComponent = localMap.locationComponent
            val componentField = locationComponent.javaClass.getDeclaredField("locationLayerController")
            componentField.isAccessible = true

            val controller = componentField.get(locationComponent) ?: return null

            // 2. Access LocationLayerController

            val renderField = controller.javaClass.getDeclaredField("locationLayerRenderer")
            renderField.isAccessible = true

            val renderer = renderField.get(controller) ?: return null

            // 3. Access LocationLayerRenderer

            val featureField = renderer.javaClass.getDeclaredField("locationFeature")
            featureField.isAccessible = true

            // 4. Access Location Feature

            featureField.get(renderer) as? Feature?
        }
        catch (e: Exception) {
            Plog.w("Failed to access locationFeature via reflection: ${e.message}")
            null
        }
    }

    /**
     * Uses the configured user location colour when present; otherwise, and as the fallback passed
     * to toColorInt, it uses the default hex string.
     */
    private fun getLocationPinColor(): Int {
        val colorHex = Pointr.getPointr()
            ?.configurationManager
            ?.globalConfiguration
            ?.userInterfaceConfiguration
            ?.userLocationViewColor
            ?: DEF_LOCATION_VIEW_COLOR

        return colorHex.toColorInt(DEF_LOCATION_VIEW_COLOR)
    }

    private fun getMapboxMap(): MapLibreMap? =
        mapWidgetFragment.get()?.mapFragment?.mapLibreMap?.get()

    /**
     * Forwards to the fragment's listeners; only those implementing PositionUpdatesEventsListener
     * are called, and the rest are skipped.
     */
    internal fun onHandleMapLevelChange() = mapWidgetFragment.get()?.advertise {
        (it as? PositionUpdatesEventsListener)?.handleMapLevelChange()
    }

    internal fun onHandleMapTrackingModeChange() = mapWidgetFragment.get()?.advertise {
        (it as? PositionUpdatesEventsListener)?.handleMapTrackingModeChange()
    }

    private fun onHandleLocationUpdate(userLocation: CalculatedPosition?) =
        mapWidgetFragment.get()?.advertise {
            (it as? PositionUpdatesEventsListener)?.handlePositionUpdate(userLocation)
        }

    fun setLastCalculatedPosition(value: CalculatedPosition?) {
        // An equal value changes nothing and triggers no overlay refresh or listener call.
        if (lastPosition == value) return

        @Suppress("SENSELESS_COMPARISON")
        if (value == null || value.isValid()) {
            previousCalculatedPosition = lastPosition
            lastPosition = value
        } else {
            previousCalculatedPosition = null
            lastPosition = null
        }

        // The overlay and the listeners both get lastPosition as stored, which is null in the
        // invalid case even if value was not.
        mapWidgetFragment.get()?.updateBlueDotOverlay(lastPosition)

        onHandleLocationUpdate(lastPosition)
    }

    private fun setUpMapboxLocation(context: Context, mapboxMap: MapLibreMap, style: Style) {
        val locationComponentOptions =
            LocationComponentOptions.builder(context)
                .apply {
                    // These colours come from the same configured pin colour as the wedge and the
                    // pulsing circle, so all location visuals match.
                    pulseEnabled(isAnimated)
                    compassAnimationEnabled(true)
                    accuracyAnimationEnabled(true)
                    elevation(1.8f)
                    trackingAnimationDurationMultiplier(1.001f)

                    trackingMultiFingerMoveThreshold(0f)
                    trackingInitialMoveThreshold(0f)
                    accuracyColor(getLocationPinColor())
                    foregroundTintColor(getLocationPinColor())
                    backgroundTintColor(ContextCompat.getColor(context, R.color.white))
                }
                .build()

        // Activating with this instance makes MapLibre pull locations and subscribe for updates
        // through the LocationEngine methods above.
        val activationOptions = LocationComponentActivationOptions.Builder(context, style)
            .locationEngine(this@LocationWorker)
            .locationComponentOptions(locationComponentOptions)
            .build()

        mapboxMap.locationComponent.activateLocationComponent(activationOptions)

        mapboxMap.locationComponent.setCompassEngine(this)

        // The interval, fastest interval and displacement are handed to the component;
        // requestLocationUpdates here does not act on them.
        val request = LocationEngineRequest.Builder(33)
            .setFastestInterval(10)
            .setDisplacement(0.5F)
            .build()

        mapboxMap.locationComponent.setLocationEngineRequest(request)
        // COMPASS mode shows the bearing fed through the compass engine methods.
        mapboxMap.locationComponent.renderMode = RenderMode.COMPASS
        mapboxMap.locationComponent.isLocationComponentEnabled = true
    }

    private fun setUpMapboxLocationLayers(style: Style) {
        // Put the bearing layer below the background layer

        val bearingLayer = style.getLayerAs<SymbolLayer>(LAYER_BEARING) ?: return
        // Removing and re-adding is how the layer is moved in the style's draw order, here below
        // the background layer.
        style.removeLayer(bearingLayer)
        style.addLayerBelow(bearingLayer, BACKGROUND_LAYER)

        // Try to find the pulsing layer

        val pulsingLayer = style.getLayerAs<CircleLayer>(PULSING_CIRCLE_LAYER) ?: return

        // The pulsing circle is recoloured while detached and then re-added below the accuracy
        // layer.
        style.removeLayer(pulsingLayer)
        pulsingLayer.setProperties(
            circleColor(getLocationPinColor())
        )
        style.addLayerBelow(pulsingLayer, BUBBLE_LAYER)

        // No animator is created when animation is off or the dot layer is missing; a missing
        // bearing or pulsing layer returns even earlier.
        if (isAnimated) {
            val dotLayer = style.getLayerAs<SymbolLayer>(DOT_LAYER)

            if (dotLayer != null) {
                this.dotLayer = dotLayer

                // With a 1500 ms duration and REVERSE repeat, a full grow-and-shrink cycle takes
                // 3000 ms and runs until onDestroy cancels it.
                dotAnimator =
                    ValueAnimator.ofFloat(0.8F, 1.0F).apply {
                        duration = 1500

                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE

                        addUpdateListener(this@LocationWorker)
                    }.also { it.start() }
            }
        }
    }

    private fun updateBearingIconImage(mapboxMap: MapLibreMap, calculatedLocation: CalculatedPosition) {
        val style = mapboxMap.style ?: return

        val headingAccuracy = calculatedLocation.headingAccuracy
        // The doubled heading accuracy is converted and then clamped to the range 30 to 180. A
        // converted 20 becomes 30, and a converted 250 becomes 180.
        val swipeAngle = min(
            max(mapAngleFromSDKToMaplibre(headingAccuracy * ANGLE_MULT), MIN_ANGLE_SWIPE),
            MAX_ANGLE_SWIPE
        )
        // Change in wedge width since the last redraw; together with the map scale change below it
        // decides whether a redraw is needed.
        val deltaSwipeAngle = abs(previousSwipeAngle - swipeAngle)

        val metersPerPixel = mapboxMap.projection.getMetersPerPixelAtLatitude(calculatedLocation.lat)
        val deltaMetersPerPixel = abs(previousMetersPerPixel - metersPerPixel)

        // Redraws only when the map scale moves by more than 0.1 m per pixel or the wedge widens
        // or narrows by more than 5 degrees. This avoids re-adding the image on every position.
        val zoomChanged = deltaMetersPerPixel > 0.1
        val headingAccuracyChanged = deltaSwipeAngle > 5.0

        // The stored values update only on a redraw, so small changes add up until they pass a
        // threshold.
        if (zoomChanged || headingAccuracyChanged) {
            previousSwipeAngle = swipeAngle
            previousMetersPerPixel = metersPerPixel

            // Center the arc around the upward direction
            val realStartAngle = normalizeAngleInDegrees(-90 - swipeAngle / 2)

            // Adding an image under the same id as before takes the place of the bearing icon the
            // style already uses.
            style.addImage(
                ID_ICON_BEARING,
                getBitmap(dpToPx(100), realStartAngle.toFloat(), swipeAngle.toFloat())
            )
        }
    }

    private fun updateHeadingAccuracyImage(calculatedLocation: CalculatedPosition) {
        // Positions without a usable heading or heading accuracy keep the previously drawn wedge
        // unchanged.
        if (calculatedLocation.heading == PositioningTypes.INVALID_FLOAT.toDouble()) {
            Plog.v("Heading is invalid. Skip update bearing accuracy image.")
            return
        }

        if (calculatedLocation.headingAccuracy == PositioningTypes.INVALID_FLOAT.toDouble()) {
            Plog.v("Heading accuracy is invalid. Skip update bearing accuracy image.")
            return
        }

        val mapboxMap = getMapboxMap() ?: return

        updateBearingIconImage(mapboxMap, calculatedLocation)
    }

    private fun updateLocationFeatureLevel(levelIndex: Int?) {
        // Without the reflected feature there is nothing to tag, so level updates are skipped.
        val locationFeature = getLocationFeature() ?: return
        try {
            synchronized(locationFeatureMutationLock) {
                val properties = locationFeature.properties()
                // A JSON null is treated the same as a missing property.
                val levelBefore = properties?.get(LEVEL_PROPERTY_NAME)?.takeIf { !it.isJsonNull }?.asInt

                when {
                    // Expected case - we have a level index we need to set

                    levelIndex != null ->
                        // Do not add a property that already has the same value
                        if (levelBefore != levelIndex) {
                            // Only written when the value differs, so a repeated level leaves the
                            // feature untouched.
                            locationFeature.addNumberProperty(LEVEL_PROPERTY_NAME, levelIndex)
                        }

                    // Position Lost case - we remove this property

                    properties?.has(LEVEL_PROPERTY_NAME) == true ->
                        locationFeature.removeProperty(LEVEL_PROPERTY_NAME)

                    // Otherwise there is no level property to remove
                }
            }
        } catch (e: ConcurrentModificationException) {
            // A concurrent change to the feature's properties skips this update without retrying;
            // the next position or loss writes the level again.
            Plog.w("Skipping location feature level update due to concurrent access: ${e.message}")
        } catch (e: Exception) {
            Plog.w("Failed to update location feature level: ${e.message}")
        }
    }

    companion object {
        /**
         * ANGLE_MULT scales heading accuracy before clamping; the MIN and MAX swipe values bound
         * the wedge width in degrees.
         */
        private const val ANGLE_MULT = 2.0
        private const val MIN_ANGLE_SWIPE = 30.0
        private const val MAX_ANGLE_SWIPE = 180.0
        private const val DEF_LOCATION_VIEW_COLOR = "#346DF1"
        /**
         * Style layer and image ids used to find and reorder the location component's layers.
         */
        private const val LAYER_BEARING = "mapbox-location-bearing-layer"
        private const val PULSING_CIRCLE_LAYER = "mapbox-location-pulsing-circle-layer"
        private const val ID_ICON_BEARING = "mapbox-location-bearing-icon"
        private const val DOT_LAYER = "mapbox-location-foreground-layer"
        private const val BUBBLE_LAYER = "mapbox-location-accuracy-layer"
        private const val BACKGROUND_LAYER = "mapbox-location-background-layer"
        /**
         * Property key on the location feature that carries the current level index.
         */
        private const val LEVEL_PROPERTY_NAME = "lvl"
    }
}
