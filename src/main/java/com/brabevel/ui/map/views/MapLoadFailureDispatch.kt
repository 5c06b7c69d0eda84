/*
 * Reports a map-loading failure to a listener if it is a MapWidgetEventsListener, attaching a UI
 * error whose try-again button runs the given action and whose dismiss button goes through
 * ExitButtonAdvertiser.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRButtonModel
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.R
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class MapLoadFailureDispatch(
    private val action: () -> Unit,
    private val fragment: PTRMapFragment,
    private val mapWidget: PTRMapWidgetFragment,
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        (it as? MapWidgetEventsListener)?.onFailure(
            PTRError.MapLoadingGenericError.apply {
                // A new UI error is built on every invocation.
                this.ptrUIError = PTRUIError(ErrorCause.MapNotLoaded).apply {
                    titleStringId = R.string.ptr_error_title_map_loading_generic_error
                    messageStringId = R.string.ptr_error_message_generic
                    drawableResId = R.drawable.error_generic
                    primaryButtonModel = PTRButtonModel(R.string.try_again, action)
                    // Inside this apply, this is the PTRUIError being built, so
                    // ExitButtonAdvertiser receives that same error.
                    secondaryButtonModel = PTRButtonModel(R.string.dismiss, ExitButtonAdvertiser(fragment, this, mapWidget, action))
                }
            })
    }
}
