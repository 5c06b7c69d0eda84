/*
 * Retries showing details for the held POI and animation only when the UI error's cause is
 * MapNotRenderedFully; any other cause, or none, does nothing.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause

internal class PoiDetailsRetryAction(
    private val uiError: PTRUIError,
    private val fragment: PTRMapWidgetFragment,
    private val poi: Poi,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (PTRBaseError?) -> Unit
) : () -> Unit
{
    override fun invoke() {
        // A null errorCause makes the let yield null, which is not equal to true, so no retry
        // runs.
        if (uiError.errorCause?.let { it == ErrorCause.MapNotRenderedFully } == true) {
            fragment.showPoiDetailsInternal(
                poi = poi,
                animationType = animationType,
                onComplete = onComplete
            )
        }
    }
}
