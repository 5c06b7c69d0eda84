/*
 * Forwards an info-button click to a listener, passing the fragment and the button, if that
 * listener implements InfoButtonEventsListener.
 */
package com.brabevel.ui.map.views

import android.widget.ImageView
import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.InfoButtonEventsListener

internal class InfoButtonClickListener(
    private val fragment: PTRMapWidgetFragment,
    private val infoButton: ImageView,
) : Function1<PTRListener, Unit> {
    /**
     * Other listener types fall through the as? cast and are ignored.
     */
    override fun invoke(ptrListener: PTRListener) {
        (ptrListener as? InfoButtonEventsListener)?.onInfoButtonClicked(fragment, infoButton)
    }
}
