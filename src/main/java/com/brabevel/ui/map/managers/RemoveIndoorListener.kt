package com.brabevel.ui.map.managers

/**
 * Removes the indoor location listener from the positioning manager.
 *
 * @property listener is passed to remove from list of listeners
 */
internal class RemoveIndoorListener(
    private val provider: PTRSiteDataProvider,
    private val listener: IndoorLocationListener,
): (Throwable?) -> Unit{

    /**
     * The throwable is ignored, and the listener is removed whether or not the wait ended with an
     * error.
     */
    override fun invoke(throwable: Throwable?) {
        provider.pointr?.positioningManager?.removeListener(listener)
    }
}
