/*
 * Internal callbacks for a toast message's lifecycle, each receiving its ToastMessageModel; empty
 * default bodies let implementers override only the events they handle.
 */
package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.ToastMessageModel

internal interface ToastMessageEventsListener: PTRListener {

    fun onToastMessage(toastMessage: ToastMessageModel) { }

    fun onToastMessageDismissed(toastMessage: ToastMessageModel) { }

    fun onToastMessageShown(toastMessage: ToastMessageModel) { }

    fun onToastMessageTapped(toastMessage: ToastMessageModel) { }

}
