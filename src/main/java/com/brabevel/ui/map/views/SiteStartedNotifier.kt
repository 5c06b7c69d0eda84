/*
 * For a listener that is a MapWidgetEventsListener, reports loading start with the held site's
 * identifier; other listeners are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class SiteStartedNotifier(
    private val site: Site
) : Function1<PTRListener, Unit>
{
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidStartLoading(siteInternalIdentifier = site.identifier)
    }
}
