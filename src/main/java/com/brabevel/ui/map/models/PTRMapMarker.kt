/*
 * Places an Android view on the map at a fixed coordinate as a MapLibre marker and decides when
 * that view is shown. The view starts hidden and is revealed on its first position update only if
 * the current zoom and level allow it. After that, zoom changes and level changes each recompute
 * visibility. Positions are shifted by offsets given in dp.
 */
package com.brabevel.ui.map.models

import android.graphics.PointF
import android.view.View
import com.brabevel.core.management.models.Level
import java.util.UUID
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.plugins.markerview.MarkerView

open class PTRMapMarker(
    val id: String = UUID.randomUUID().toString(),
    val latitude: Double,
    val longitude: Double,
    val maxZoomLevel: Double = 24.0,
    val minZoomLevel: Double = 0.0,
    val level: Level? = null,
    val view: View,
    var offsetX: Float = 0f,
    var offsetY: Float = 0f
) {
    internal var mapLevel: Level? = null
        set(value) {
            field = value
            isVisible = isInZoomRange() && checkVisibilityInLevel()
        }

    /**
     * Limits the first-draw visibility check to one run, so later position updates never override
     * a marker hidden by zoom or level.
     */
    private var didDrawOnMap = false

    private var currentZoom: Double? = null

    private fun isInZoomRange(): Boolean {
        // No zoom reported yet counts as in range; bounds are inclusive, so zoom 24.0 with the
        // default maximum shows.
        val zoom = currentZoom ?: return true
        return zoom <= maxZoomLevel && zoom >= minZoomLevel
    }

    internal val markerView = MarkerView(LatLng(latitude, longitude), view)
    /**
     * Converts offsets from dp to pixels, e.g. offsetX 4 at density 2.5 shifts 10 px.
     */
    private val dp = view.resources.displayMetrics.density

    init {
        view.visibility = View.GONE
        markerView.setOnPositionUpdateListener(
            MarkerView.OnPositionUpdateListener { pointF ->
                // On its first draw, show the view if it belongs at this zoom and level, then shift it by the offset in pixels
                if (view.visibility == View.GONE && !didDrawOnMap) {
                    isVisible = isInZoomRange() && checkVisibilityInLevel()
                    didDrawOnMap = true
                }
                PointF(pointF.x + offsetX * dp, pointF.y + offsetY * dp)
            }
        )
    }

    private fun checkVisibilityInLevel(): Boolean {
        // A marker without a level shows on every level, and also while the map level is still
        // unknown.
        return if (level == null) true
        else {
            val currentLevel = mapLevel ?: return true
            currentLevel.index == level.index
        }
    }

    override fun equals(other: Any?): Boolean {
        // A non-marker yields null, which never equals id; equality and hash rest only on id.
        return (other as? PTRMapMarker)?.id == this.id ?: return false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    internal fun handleZoomChange(currentZoomLevel: Double) {
        // Keeps the zoom so that later level changes apply the same range check.
        currentZoom = currentZoomLevel
        isVisible =
            currentZoomLevel <= maxZoomLevel && currentZoomLevel >= minZoomLevel
                    && checkVisibilityInLevel()
    }

    var isVisible: Boolean
        get() = view.visibility == View.VISIBLE
        set(value) {
            view.visibility = if (value) View.VISIBLE else View.GONE
        }
}
