/*
 * Cancellation handler that removes a position listener from the positioning manager, whatever the
 * cancellation cause.
 */
package com.brabevel.ui.map.managers

internal class RemovePositionListenerOnCancel(private val provider: PTRSiteDataProvider, private val listener: PositionUpdateListener) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        provider.pointr?.positioningManager?.removeListener(listener)
    }
}
