/*
 * Tests the widget's location and Bluetooth prompts, which appear as toast cards. Helpers switch
 * the shadowed system services and broadcast the matching state change, and the widget is started
 * with its permission receivers running. The first test expects the location prompt before the
 * Bluetooth prompt and checks the positioning state at each step. The second test opens the
 * permission steps from the toast and sees them close once the permission is granted.
 */
package com.brabevel.ui

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.onboarding.PTRSteppedWarningDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The widget's location and Bluetooth prompts follow the feature states, and go once a state is fixed. */
@RunWith(RobolectricTestRunner::class)
class PromptsTest : WidgetTestBase() {

    /**
     * Gives null while the card is not visible, so a wait can detect the prompt going away.
     */
    private fun toast(): String? = widget.mapWidgetBinding!!.let {
        if (it.toastMessageCard.visibility == View.VISIBLE) it.toastMessageText.text.toString() else null
    }

    private fun setBluetooth(on: Boolean) {
        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(on)
        // Changing the shadow adapter alone only alters what is queried later, and the broadcast
        // delivers the state change to registered receivers.
        context.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF))
    }

    private fun setLocationServices(on: Boolean) {
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(on)
        // The location mode broadcast follows the shadow change so that receivers re-read the
        // enabled state.
        context.sendBroadcast(Intent(LocationManager.MODE_CHANGED_ACTION))
    }

    /** The widget on the site, with the receivers that Pointr.start() starts before its licence check. */
    private fun startWidgetWithReceivers(configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration()): Pointr {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        startWidget(configuration = configuration)
        return Pointr.getPointr()!!.also { it.permissionManager.start() }
    }

    @Test
    fun locationServicesAndBluetoothOffShowTheLocationPromptFirstThenTheBluetoothOneUntilBothAreOn() {
        grantLocationAndBluetooth()
        setLocationServices(false)
        setBluetooth(false)
        val positioning = startWidgetWithReceivers().positioningManager!!
        waitFor("the location services prompt") { toast() == "Location services are disabled" }
        // While location services are off, positioning has not started.
        assertEquals(PositioningServiceState.PositioningServiceNotStarted, positioning.state)

        setLocationServices(true)
        // The Bluetooth prompt appears only after location services come on.
        waitFor("the Bluetooth prompt") { toast() == "No Bluetooth" }
        assertEquals(PositioningServiceState.PositioningServiceNoBluetooth, positioning.state)

        setBluetooth(true)
        waitFor("the Bluetooth prompt to go") { toast() == null }
        assertEquals(PositioningServiceState.PositioningServiceOK, positioning.state)
    }

    @Test
    fun missingLocationPermissionPromptOpensItsStepsWhichGoOnceGranted() {
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        startWidgetWithReceivers(PTRMapWidgetConfiguration().apply { isOnboardingEnabled = false })
        waitFor("the location permission prompt") { toast() == "Location services access required" }

        // Clicking the card opens the stepped warning dialog and hides the toast.
        widget.mapWidgetBinding!!.toastMessageCard.performClick()
        waitFor("the steps to grant it") { (ShadowDialog.getLatestDialog() as? PTRSteppedWarningDialog)?.isShowing == true }
        assertEquals(null, toast())
        val steps = ShadowDialog.getLatestDialog()

        // Granting the permission on the application shadow is enough to close the steps dialog,
        // without any broadcast.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        waitFor("the steps to go") { !steps.isShowing }
    }
}
