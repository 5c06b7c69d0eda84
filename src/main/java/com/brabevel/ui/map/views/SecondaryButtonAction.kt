/*
 * Click action for a secondary button that logs the destination and advertises a
 * ReadyToRouteNotifier, so static wayfinding setup listeners open the setup with this destination
 * and no source.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Secondary button action: advertises the static wayfinding setup for the destination
 */
internal class SecondaryButtonAction(
    private val destination: PTRFeature,
    private val fragment: PTRMapWidgetFragment
) : Function0<Unit> {

    override fun invoke() {
        Plog.v("secondary button action clicked, advertising onReadyToCalculateRouteShow with destination")
        Plog.v("destination in error intent: $destination")
        fragment.advertise(
            op = ReadyToRouteNotifier(
                fragment = fragment,
                destination = destination
            )
        )
    }
}
