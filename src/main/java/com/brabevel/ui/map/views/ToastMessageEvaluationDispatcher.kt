/*
 * Forwards its toast message model to a listener implementing ToastMessageEventsListener. A
 * listener of any other type is passed over by the safe cast.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.ToastMessageEventsListener

internal class ToastMessageEvaluationDispatcher(
    private val toastMessageModel: ToastMessageModel
) : (PTRListener) -> Unit {

    /**
     * Calls onToastMessage, the same callback ToastMessageDispatcher uses, with the model it was
     * built with.
     */
    override fun invoke(it: PTRListener) {
        (it as? ToastMessageEventsListener)?.onToastMessage(toastMessageModel)
    }
}
