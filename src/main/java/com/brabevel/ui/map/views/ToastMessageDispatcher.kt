/*
 * Delivers one toast message to a listener, but only when it is a ToastMessageEventsListener. Any
 * other listener type is skipped silently by the safe cast.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.ToastMessageEventsListener

internal class ToastMessageDispatcher(
    private val toastMessageModel: ToastMessageModel
) : (PTRListener) -> Unit {

    /**
     * Suits use as a for-each callback over registered listeners, forwarding the same model to
     * each one.
     */
    override fun invoke(it: PTRListener) {
        (it as? ToastMessageEventsListener)?.onToastMessage(toastMessageModel)
    }
}
