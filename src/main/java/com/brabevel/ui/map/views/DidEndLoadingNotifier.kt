/*
 * For a listener that is a MapWidgetEventsListener, reports that loading ended with the held
 * error's message, or null without an error; other listeners are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class DidEndLoadingNotifier(
    private val error: PTRBaseError?
) : Function1<PTRListener, Unit>
{
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidEndLoading(error = error?.message)
    }
}
