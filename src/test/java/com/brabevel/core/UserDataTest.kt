package com.brabevel.core

import android.app.Activity
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class UserDataTest : SiteTestBase() {

    @Test
    fun keyValueStoreUserSessionLocalePersonasAndAnalyticsEvents() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        val pointr = runningPointr()

        pointr.keyValueStore.putString("favourite", "poi-cafe")
        pointr.onboardingState = true
        assertEquals("poi-cafe", pointr.keyValueStore.getString("favourite"))
        assertTrue(pointr.onboardingState)
        assertEquals(6L, pointr.keyValueStore.getLong("POINTR_STATE"))

        val userManager = pointr.userManager!!
        assertEquals("device-7", userManager.currentUserSession.deviceIdentifier)
        userManager.setPreferredLocale(Robolectric.buildActivity(Activity::class.java).get(), Locale.GERMANY, false)
        assertEquals(Locale.GERMANY, userManager.preferredLocale)

        val personaManager = pointr.personaManager!!
        assertEquals(listOf("visitor", "exhibitor"), personaManager.getPersonas().map { it.pid })
        assertEquals("Visitor", personaManager.getCurrentPersona()!!.name)

        pointr.analyticsManager!!.addRateExperienceEvent(5, "Easy to find")
        val deadline = System.currentTimeMillis() + 5000
        while (cloud.events.none { it.contains("rateExperience") } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val event = org.json.JSONObject(cloud.events.first { it.contains("rateExperience") })
        assertEquals(5, event.getInt("rating"))
        assertEquals("Easy to find", event.getString("feedback"))
    }
}
