package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.managers.PTRCameraManager
import org.maplibre.android.maps.MapView

/**
 * Listener that gets notified when the MapView finishes rendering a frame
 *
 * @param onComplete          completion callback which has an error argument
 */
class WaitUntilFramesDidFinishListener(
    private val fragment: PTRMapFragment,
    private val onComplete: ((PTRBaseError?) -> Unit)?,
) : MapView.OnDidFinishRenderingFrameListener {
    override fun onDidFinishRenderingFrame(fully: Boolean, frameTime: Double, renderTime: Double) {
        // Only a fully rendered frame while the camera is still counts; partial frames and frames
        // during camera movement leave the listener attached.
        if (fully && !PTRCameraManager.isCameraChanging.get()) {
            // stop timer before removing listener
            fragment.loadTileTimeoutJob?.cancel()
            fragment.mapView?.removeOnDidFinishRenderingFrameListener(this)
            onComplete?.invoke(null)
        }
    }
}
