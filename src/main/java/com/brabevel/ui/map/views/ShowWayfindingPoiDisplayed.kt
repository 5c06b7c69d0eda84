/*
 * Callback run once a POI has been displayed on the map. On a display error it wraps the cause in
 * a UI error tagged for showing a POI, with a ShowPoiRetry that can show the POI again, and passes
 * it to the fragment's failure handling. With no error it queues ShowWayfindingPoiDetails on the
 * components-shown handler, so route details appear only after the widget components are shown.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.util.extensions.setAsShowApiError
import kotlin.jvm.internal.Ref

internal class ShowWayfindingPoiDisplayed(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: (String?) -> Unit,
    private val poi: Poi,
    private val animationType: PTRMapAnimationType,
    private val onShowPoiCompleted: Ref.ObjectRef<(PTRBaseError?) -> Unit>,
    private val route: Route?,
    private val ptrBaseError: PTRBaseError?
) : (PTRBaseError?) -> Unit
{
    // The error argument is the display result; route and ptrBaseError come from the earlier route
    // calculation and are only forwarded to the details step.
    override fun invoke(error: PTRBaseError?) {
        Plog.v("Poi is displayed. Error: ${error?.message}")

        if (error != null) {
            val mapLoadingError = PTRError.MapLoadingGenericError

            val showPoiError = PTRUIError(error.cause).apply {
                this.errorIntent = ErrorIntent.SHOW_POI
                setAsShowApiError(
                    SHOW_API_STAGES.Poi,
                    ShowPoiRetry(
                        fragment = fragment,
                        poi = poi,
                        animationType = animationType,
                        onShowPoiCompleted = onShowPoiCompleted
                    )
                )
            }

            // The UI error is carried on the generic map-loading error, and onComplete goes to
            // handleFailure with it.
            mapLoadingError.ptrUIError = showPoiError
            fragment.handleFailure(mapLoadingError, onComplete)
            // Returning here keeps the details step from being queued after a failed display.
            return
        }

        Plog.v("Waiting for components to be shown")
        fragment.componentsShownTaskHandler.handle(
            ShowWayfindingPoiDetails(
                fragment = fragment,
                route = route,
                ptrBaseError = ptrBaseError,
                poi = poi,
                onComplete = onComplete
            )
        )
    }
}
