/*
 * Checks two overlays of the started widget. The location source banner stays hidden until a
 * position arrives and then names the source implied by each fed position's type. The brand view
 * shows its logo and hides its attribution on the test site.
 */
package com.brabevel.ui

import android.view.View
import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.CalculatedPosition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannersTest : WidgetTestBase() {

    @Test
    fun locationSourceBannerNamesTheSourceOfEachPosition() {
        grantLocationAndBluetooth()
        startWidget()
        val pointr = Pointr.getPointr()!!
        val site = harbour(pointr)
        val north = pointr.siteManager!!.getBuilding(site.identifier, "bld-north")!!
        val binding = widget.mapWidgetBinding!!
        // Before any position has been fed, the banner is gone, not merely invisible.
        assertEquals(View.GONE, binding.locationSourceBannerContainer.visibility)
        waitFor("the blue dot to be set up") { map.locationComponent.isLocationComponentActivated }

        // An INDOOR position with a building and a level is reported as the Bluetooth source.
        pointr.positioningManager!!.feedExternalCalculatedPosition(CalculatedPosition(51.50032, -0.10030, site, north,
            north.levels.first { it.index == 0 }, CalculatedPosition.PositionType.INDOOR, 3.0))
        waitFor("the Bluetooth source") { binding.locationSourceBannerContainer.isShown && binding.locationSourceText.text == "Bluetooth" }

        // The named arguments leave building and level at their defaults, and an OUTDOOR position
        // switches the banner text to GPS.
        pointr.positioningManager!!.feedExternalCalculatedPosition(CalculatedPosition(51.50060, -0.10100, site,
            positionType = CalculatedPosition.PositionType.OUTDOOR, accuracy = 8.0))
        waitFor("the GPS source") { binding.locationSourceText.text == "GPS" }
    }

    @Test
    fun brandingShowsTheLogoOnASiteThatIsNotWhiteLabelledAndNoEsriAttributionForItsStyle() {
        // No permissions are granted here, because the branding checks need only a started widget.
        startWidget()
        val brand = widget.mapWidgetBinding!!.brandView
        assertEquals(true, brand.isShown)
        assertEquals(View.VISIBLE, brand.binding!!.logo.visibility)
        assertEquals(View.GONE, brand.binding!!.attribution.visibility)
    }
}
