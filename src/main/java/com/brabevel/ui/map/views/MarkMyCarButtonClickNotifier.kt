/*
 * Holds the map fragment and the tapped button, then serves as a per-listener callback that is
 * given one registered listener at a time.
 */
package com.brabevel.ui.map.views

import android.widget.ImageButton

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.MarkMyCarButtonEventsListener

/**
 * Notify mark my car button click to registered listeners.
 */
internal class MarkMyCarButtonClickNotifier(
    private val fragment: PTRMapWidgetFragment,
    private val button: ImageButton
) : (PTRListener) -> Unit {
    /**
     * Listeners of any other type fail the safe cast and are skipped without error.
     */
    override fun invoke(pointrListener: PTRListener) {
        (pointrListener as? MarkMyCarButtonEventsListener)
            ?.onMarkMyCarButtonClicked(fragment, button)
    }
}
