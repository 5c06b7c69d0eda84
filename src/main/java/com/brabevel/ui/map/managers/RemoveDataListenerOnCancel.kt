/*
 * Cancellation handler that detaches a site data listener from the data manager when its coroutine
 * is cancelled.
 */
package com.brabevel.ui.map.managers

internal class RemoveDataListenerOnCancel(val provider: PTRSiteDataProvider, val listener: DataCompleteListener) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        provider.pointr?.dataManager?.removeListener(listener)
    }
}
