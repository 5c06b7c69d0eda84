/*
 * Receives an optional error string from an earlier step. If there is an error, it builds a
 * no-level error and hands it to the fragment's failure handling. If there is none, it zooms the
 * map to the point with the given padding and reports the zoom error's message, if any, to
 * onComplete.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

internal class ZoomToLocationCallback(
    private val fragment: PTRMapWidgetFragment,
    private val point: GeoPoint,
    private val padding: DoubleArray,
    private val onComplete: (String?) -> Unit
) : (String?) -> Unit {
    override fun invoke(error: String?) {
        error?.let {
            // apply sets the UI error on the NoLevel instance in place, and the retry action is
            // taken from that same instance.
            val ptrError = PTRError.NoLevel.apply noLevel@{
                this.ptrUIError = PTRUIError(
                    errorCause = ErrorCause.NoLevelForPosition
                ).apply {
                    this.errorIntent = ErrorIntent.SHOW_LEVEL
                    setAsShowApiError(SHOW_API_STAGES.Level, this@noLevel.retryAction)
                }
            }
            return fragment.handleFailure(ptrError, onComplete)
        }
        // If the fragment has no map fragment, the safe call skips the zoom and onComplete is not
        // called.
        fragment.mapFragment?.zoomToLocation(point, padding) { e -> onComplete(e?.message) }
    }
}
