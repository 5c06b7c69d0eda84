/*
 * Notifies a visited listener that loading has ended, passing the captured error's message or
 * null; listeners that are not map widget events listeners are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class PoiCategoryEndLoadingNotifier(
    private val error: PTRBaseError?
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidEndLoading(error?.message)
    }
}
