package com.brabevel.ui

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.brabevel.core.SiteTestBase
import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetSiteLocation
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import org.junit.After
import org.junit.Assert.assertTrue
import org.maplibre.android.maps.MapLibreMap
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The map widget started by PTRMapWidgetFragment.newInstance in a plain host activity, behind the licence. */
abstract class WidgetTestBase : SiteTestBase() {

    protected lateinit var widget: PTRMapWidgetFragment
    private lateinit var host: ActivityController<AppCompatActivity>
    protected val map: MapLibreMap get() = widget.mapFragment!!.mapLibreMap!!.get()!!

    protected fun startWidget(
        action: PTRMapWidgetAction = PTRMapWidgetFocusAction(PTRMapWidgetSiteLocation(PTRIdentifier("HARBOUR", true))),
        configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration()
    ): PTRMapWidgetFragment {
        loadedHarbour(runningPointr())
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = host.get()
        val container = FrameLayout(activity).apply { id = 0x7f0b0001 }
        activity.setContentView(container)
        widget = PTRMapWidgetFragment.newInstance(activity.supportFragmentManager, container.id, configuration, action)
        waitFor("the map's style to load") { widget.mapFragment?.wasMapStyleLoaded?.get() == true }
        return widget
    }

    /**
     * The widget leaves after each test as when a person closes it, so that it neither listens to
     * the next test's Pointr nor leaves it the process-wide dialog queue and camera manager.
     */
    @After
    fun closeWidget() {
        if (::host.isInitialized) host.pause().stop().destroy()
    }

    /** The person has granted location and Bluetooth, and both services are on. */
    protected fun grantLocationAndBluetooth() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
    }

    /**
     * Runs the main looper, its clock going on as time passes, until the condition holds (the SDK
     * works on its own threads too).
     */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue("waited for $what", condition())
    }
}
