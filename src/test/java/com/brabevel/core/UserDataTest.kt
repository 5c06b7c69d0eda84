/*
 * Makes one pass over the SDK's user-facing stores and services. It covers key-value storage and
 * the onboarding flag, the user session and its preferred locale, personas, and analytics events
 * received by the local cloud. It also covers the performance measurement taken while site data
 * loads. The analytics check polls the cloud's events every 20 ms for up to five seconds. The
 * performance listener is added before loading and removed afterwards, so it observes only this
 * load.
 */
package com.brabevel.core

import android.app.Activity
import android.provider.Settings
import com.brabevel.core.management.Pointr
import com.brabevel.core.performance.PerformanceManager
import com.brabevel.core.performance.PerformanceMeasurementParams
import com.brabevel.core.performance.PerformanceMeasurementResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UserDataTest : SiteTestBase() {

    @Test
    fun keyValueStoreUserSessionLocalePersonasAnalyticsEventsAndPerformance() {
        // This Android ID is set before the core runs and is expected back as the session's device
        // identifier.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        val pointr = runningPointr()

        pointr.keyValueStore.putString("favourite", "poi-cafe")
        pointr.onboardingState = true
        assertEquals("poi-cafe", pointr.keyValueStore.getString("favourite"))
        assertTrue(pointr.onboardingState)
        // The core also keeps its own state in this store, under the POINTR_STATE key.
        assertEquals(6L, pointr.keyValueStore.getLong("POINTR_STATE"))

        val userManager = pointr.userManager!!
        assertEquals("device-7", userManager.currentUserSession.deviceIdentifier)
        // A Robolectric-built activity serves as the Activity that the locale call takes.
        userManager.setPreferredLocale(Robolectric.buildActivity(Activity::class.java).get(), Locale.GERMANY, false)
        assertEquals(Locale.GERMANY, userManager.preferredLocale)

        val personaManager = pointr.personaManager!!
        assertEquals(listOf("visitor", "exhibitor"), personaManager.getPersonas().map { it.pid })
        // No persona has been chosen in this test, yet the current persona is Visitor.
        assertEquals("Visitor", personaManager.getCurrentPersona()!!.name)

        pointr.analyticsManager!!.addRateExperienceEvent(5, "Easy to find")
        val deadline = System.currentTimeMillis() + 5000
        // Events reach the cloud asynchronously, so the test checks every 20 ms for up to five
        // seconds. If none arrives, first throws and fails the test.
        while (cloud.events.none { it.contains("rateExperience") } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val event = org.json.JSONObject(cloud.events.first { it.contains("rateExperience") })
        assertEquals(5, event.getInt("rating"))
        assertEquals("Easy to find", event.getString("feedback"))

        // Loading the site's data is measured, and the measurement reaches the listeners.
        val measured = CompletableFuture<Pair<PerformanceMeasurementParams, PerformanceMeasurementResult>>()
        val performance = Pointr.getPerformanceManager()
        val listener = object : PerformanceManager.Listener {
            override fun onPerformanceManagerMeasurementEnd(measurementParams: PerformanceMeasurementParams, measurementResult: PerformanceMeasurementResult) {
                // Other measurements may end as well; only the data-management one completes the
                // future.
                if (measurementParams.processName == PerformanceManager.MEASUREMENT_KEY_DATA_MANAGEMENT) measured.complete(measurementParams to measurementResult)
            }
        }
        performance.addListener(listener)
        loadedHarbour(pointr)
        // The get call waits up to five seconds for the measurement.
        val (params, result) = measured.get(5, TimeUnit.SECONDS)
        performance.removeListener(listener)
        assertEquals("5a1e0c3b-7d2f-4c8e-9b61-3f0a2d4e8c17", params.siteId)
        assertTrue(result.duration >= 0)
        // The manager keeps the result, and it can be fetched again with the same params.
        assertEquals(result, performance.getMeasurement(params))
    }
}
