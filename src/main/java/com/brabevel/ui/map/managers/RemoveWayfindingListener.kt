/*
 * Unregisters the given wayfinding listener from the provider's wayfinding manager when invoked,
 * ignoring the throwable.
 */
package com.brabevel.ui.map.managers

internal class RemoveWayfindingListener(
    private val provider: PTRSiteDataProvider,
    private val listener: WayfindingReadyListener
): (Throwable?) -> Unit {

    override fun invoke(t: Throwable?) {
        provider.pointr?.wayfindingManager?.removeListener(listener)
    }

}
