package com.brabevel.ui.map.views

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.util.extensions.setAsShowApiError

internal class ZoomToLocationLevelErrorHandler(
    private val fragment: PTRMapWidgetFragment,
    private val point: GeoPoint,
    private val padding: DoubleArray,
    private val onComplete: ((PTRBaseError?) -> Unit)?
) : (PTRBaseError?) -> Unit {

    override fun invoke(e: PTRBaseError?) {
        // Any non-null error is replaced by PTRError.NoLevel, so the original cause never
        // reaches onComplete. On success it zooms without a zoom level, because none is held here.
        if (e != null) {
            val error = PTRError.NoLevel
            val uiError = PTRUIError(ErrorCause.NoLevelForPosition)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            // Marks the failure as a show-API error at the Level stage, carrying NoLevel's
            // retryAction.
            uiError.setAsShowApiError(SHOW_API_STAGES.Level, error.retryAction)
            error.ptrUIError = uiError
            fragment.handleFailure(error, onComplete)
        } else
            fragment.mapFragment?.zoomToLocation(point, padding, onComplete)
    }
}
