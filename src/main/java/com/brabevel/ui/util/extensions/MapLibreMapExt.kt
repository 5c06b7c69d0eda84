/*
 * Computes the zoom at which a building, site or bounds would fit the map, without moving the
 * camera. The resulting position of a camera update is read on the main thread, with the minimum
 * zoom lifted to 0 meanwhile so the value is not clamped.
 */
package com.brabevel.ui.util.extensions

import android.os.Looper
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.map.models.PTRMapViewBounds
import java.util.concurrent.FutureTask
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap

fun MapLibreMap.zoomLevelForBuilding(building: Building): Double {
    // A building or site with no bounds yields 0.0 rather than a fitted zoom.
    val bounds = PTRMapViewBounds.ofBuilding(building) ?: return 0.0
    return zoomLevelToFitBounds(bounds)
}

fun MapLibreMap.zoomLevelForSite(site: Site): Double {
    val bounds = PTRMapViewBounds.ofSite(site) ?: return 0.0
    return zoomLevelToFitBounds(bounds)
}

fun MapLibreMap.zoomLevelToFitBounds(bounds: PTRMapViewBounds): Double {
    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.latLngBounds, 0.0, 0.0, 0)
    return getZoomLevel(cameraUpdate)
}

private fun MapLibreMap.getZoomLevel(cameraUpdate: CameraUpdate): Double {
    val executor: () -> Double = {
        getCameraPosition(cameraUpdate)?.zoom ?: minZoomLevel
    }

    // Off the UI thread the work is posted to the main looper and the calling thread blocks on
    // get() until it has run; if it throws, get() rethrows it wrapped in ExecutionException.
    return if (PointrExecutor.isUiThread()) {
        executor()
    } else {
        val futureTask = FutureTask(executor)
        android.os.Handler(Looper.getMainLooper()).post(futureTask)
        futureTask.get()
    }
}

private fun MapLibreMap.getCameraPosition(cameraUpdate: CameraUpdate): org.maplibre.android.camera.CameraPosition? {
    val originalMinZoomLevel = minZoomLevel
    setMinZoomPreference(0.0) // To get real zoom level, not limited by minZoom
    val position = cameraUpdate.getCameraPosition(this)
    setMinZoomPreference(originalMinZoomLevel)
    return position
}
