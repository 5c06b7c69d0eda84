/*
 * Given one listener, tells it that the fragment's map style finished loading if it is a
 * MapEventsListener, and skips any other type.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MapEventsListener

internal class StyleLoadedNotifier(private val fragment: PTRMapFragment) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        (it as? MapEventsListener)?.mapDidFinishLoadingStyle(fragment)
    }
}
