package com.brabevel.ui.map.views

/**
 * Pending operation to execute when the map fragment instance is ready
 */
internal class StartFragmentReadyPendingOperation(
    private val fragment: PTRMapFragment,
    private val mapWidget: PTRMapWidgetFragment,
) : () -> Unit {
    override fun invoke() {
        // A null mapView skips both flags, but the widget is still advertised.
        fragment.mapView?.isFocusable = true
        fragment.mapView?.isClickable = true

        mapWidget.advertise(StartFragmentReadyCallback(fragment))
    }

}
