package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause

/**
 * Stops waiting for frames to finish the rendering and reports that the map was not rendered fully
 */
internal fun PTRMapFragment.completeFrameWait(
    didFinish: WaitUntilFramesDidFinishListener,
    onComplete: ((PTRBaseError?) -> Unit)?,
) {
    // Detach the listener before reporting, so a later fully rendered frame cannot also complete
    // after this error.
    mapView?.removeOnDidFinishRenderingFrameListener(didFinish)
    onComplete?.invoke(PTRBaseError(ErrorCause.MapNotRenderedFully))
    Plog.e(
        ErrorCategory.MaplibreFailure,
        ErrorCause.MapNotRenderedFully,
    )
}
