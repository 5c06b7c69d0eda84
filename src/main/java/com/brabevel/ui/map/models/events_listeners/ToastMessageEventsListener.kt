package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.ToastMessageModel

/**
 * All handlers default to empty bodies, so implementers override only the toast events they need.
 */
interface ToastMessageEventsListener: PTRListener {

    internal fun onToastMessage(toastMessage: ToastMessageModel) { }

    internal fun onToastMessageDismissed(toastMessage: ToastMessageModel) { }

    internal fun onToastMessageShown(toastMessage: ToastMessageModel) { }

    internal fun onToastMessageTapped(toastMessage: ToastMessageModel) { }

}
