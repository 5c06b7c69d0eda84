/*
 * Notifies toast message listeners that the given toast model was dismissed; listeners that do not
 * implement that interface are skipped by the safe cast.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.ToastMessageEventsListener

internal class ToastMessageDismissedAction(private val toastMessageModel: ToastMessageModel) : (PTRListener) -> Unit {
    override fun invoke(p1: PTRListener) {
        (p1 as? ToastMessageEventsListener)?.onToastMessageDismissed(toastMessageModel)
    }
}
