/*
 * Runnable that dismisses one given toast message through the fragment, so the dismissal can be
 * handed to anything that runs a Runnable.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.models.ToastMessageModel

internal class ToastDismissRunnable(private val fragment: PTRMapWidgetFragment, private val toastMessageModel: ToastMessageModel) :
    Runnable {

    override fun run() {
        fragment.dismissToastMessage(toastMessageModel)
    }

}
