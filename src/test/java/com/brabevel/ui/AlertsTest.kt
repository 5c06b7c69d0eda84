/*
 * Tests the map widget's alert dialogs and toast messages under Robolectric. Each widget test
 * grants permissions, starts the widget through the shared base class and drives it through public
 * calls, site data loads or fed positions. It then polls with waitFor until the views or a
 * recording listener reach the expected state. Alerts are read back from the latest shown dialog.
 * Toasts are captured by a ToastMessageEventsListener that appends each shown text, so order
 * assertions compare against that list.
 */
package com.brabevel.ui

import android.widget.TextView
import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.ToastMessageEventsListener
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialog
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialogManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AlertsTest : WidgetTestBase() {

    /**
     * Yields the newest dialog only while it is a notification dialog that is still showing, so
     * null means no alert is up and a test can wait for dismissal by polling for null.
     */
    private fun alert() = (ShadowDialog.getLatestDialog() as? MapWidgetNotificationDialog)?.takeIf { it.isShowing }

    @Test
    fun mapAlertsShowOneAtATimeAndReportWhenDismissed() {
        grantLocationAndBluetooth()
        startWidget()
        val done = mutableListOf<String>()
        // Both alerts are queued before either appears, and the waits below show that only the
        // first is displayed until its OK button is pressed.
        widget.addMapAlert("Doors close at six") { done += "first" }
        widget.addMapAlert("The quay bar is open") { done += "second" }

        waitFor("the first alert") { alert()?.findViewById<TextView>(R.id.messageText)?.text == "Doors close at six" }
        alert()!!.findViewById<TextView>(R.id.okButton).performClick()
        waitFor("the second alert") { alert()?.findViewById<TextView>(R.id.messageText)?.text == "The quay bar is open" }
        // At this point only the first callback has run, although the second alert is already
        // visible, so a callback fires on dismissal rather than on display.
        assertEquals(listOf("first"), done)
        alert()!!.findViewById<TextView>(R.id.okButton).performClick()
        waitFor("no alert") { alert() == null }
        assertEquals(listOf("first", "second"), done)
    }

    @Test
    fun resettingTheDialogsTakesDownTheShownAlert() {
        grantLocationAndBluetooth()
        startWidget()
        // A null completion callback is accepted.
        widget.addMapAlert("Doors close at six", null)
        waitFor("the alert") { alert() != null }
        // The static reset must close the alert shown through the widget without any button being
        // clicked.
        MapWidgetNotificationDialogManager.resetAllDialogs()
        waitFor("no alert") { alert() == null }
    }

    @Test
    fun equalToastsOfDifferentTypesAreOneInAHashSet() {
        val ready = ToastMessageModel(ToastMessageModel.TYPE_LOCATION_READY, "Located", duration = 3000)
        val updated = ToastMessageModel("TOAST_MESSAGE_TYPE_ROUTE_UPDATED", "Located", duration = 3000)
        // The two models differ only in type yet compare equal, and the set keeps one entry, which
        // also needs their hash codes to match.
        assertEquals(ready, updated)
        assertEquals(1, hashSetOf(ready, updated).size)
    }

    @Test
    fun contentToastsFollowTheSiteDataUpdate() {
        grantLocationAndBluetooth()
        startWidget()
        val shown = mutableListOf<String>()
        // The listener must be registered before the site data load below, or the first toast
        // would not be recorded.
        widget.addListener(object : ToastMessageEventsListener {
            override fun onToastMessageShown(toastMessage: ToastMessageModel) { shown += toastMessage.text }
        })
        val pointr = Pointr.getPointr()!!
        pointr.dataManager!!.loadDataForSite(harbour(pointr))

        val card = widget.mapWidgetBinding!!.toastMessageCard
        // The wait requires both the last recorded text and a visible card, and the list must then
        // hold exactly the two toasts in this order.
        waitFor("the up to date toast") { shown.lastOrNull() == "Up to date" && card.isShown }
        assertEquals(listOf("Updating content…", "Up to date"), shown)
        // It goes by itself after three seconds.
        waitFor("the toast to go") { !card.isShown }
    }

    @Test
    fun trackingToastsTellTheLocationIsReadyAndWhetherTheMapRotates() {
        grantLocationAndBluetooth()
        // The map follows the first position, so the tracking mode leaves "not available" for position tracking.
        startWidget(configuration = PTRMapWidgetConfiguration().apply { shouldFocusOnFirstUserPosition = true })
        val shown = mutableListOf<String>()
        widget.addListener(object : ToastMessageEventsListener {
            override fun onToastMessageShown(toastMessage: ToastMessageModel) { shown += toastMessage.text }
        })
        val pointr = Pointr.getPointr()!!
        val site = harbour(pointr)
        val north = pointr.siteManager!!.getBuilding(site.identifier, "bld-north")!!
        // The position is fed only once the location component is active.
        waitFor("the blue dot to be set up") { map.locationComponent.isLocationComponentActivated }
        pointr.positioningManager!!.feedExternalCalculatedPosition(CalculatedPosition(51.50032, -0.10030, site, north,
            north.levels.first { it.index == 0 }, CalculatedPosition.PositionType.INDOOR, 3.0))
        waitFor("the location ready toast") { "Your location is ready" in shown }

        val button = widget.mapWidgetBinding!!.mapTrackingModeChangeView
        // Focusing on the first position leaves the button in position tracking, and its second
        // child then toggles rotation: the first click turns it on, the second off.
        assertEquals(MapTrackingMode.POSITION_TRACKING, button.state)
        button.getChildAt(1).performClick()
        waitFor("the rotation on toast") { "Map rotation on" in shown }
        button.getChildAt(1).performClick()
        waitFor("the rotation off toast") { "Map rotation off" in shown }
    }
}
