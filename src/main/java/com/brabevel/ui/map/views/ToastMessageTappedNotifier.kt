/*
 * Listener visitor that reports a toast message as tapped to listeners implementing
 * ToastMessageEventsListener. Listeners of any other type are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.ToastMessageEventsListener

internal class ToastMessageTappedNotifier(private val toastMessageModel: ToastMessageModel) : (PTRListener) -> Unit {

    override fun invoke(it: PTRListener) {
        (it as? ToastMessageEventsListener)?.onToastMessageTapped(toastMessageModel)
    }

}
