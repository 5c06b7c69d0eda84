/*
 * Checks that with onboarding enabled and no permissions granted, the onboarding dialog appears.
 * After its proceed button is clicked, the activity's last permission request includes fine
 * location, read through the Robolectric activity shadow.
 */
package com.brabevel.ui

import android.Manifest
import android.view.View
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.onboarding.OnBoardingDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingTest : WidgetTestBase() {

    @Test
    fun onboardingAsksForTheMissingPermissions() {
        // No permissions are granted before start-up, so onboarding has missing permissions to ask
        // for.
        startWidget(configuration = PTRMapWidgetConfiguration().apply { isOnboardingEnabled = true })
        waitFor("the onboarding") { (ShadowDialog.getLatestDialog() as? OnBoardingDialog)?.isShowing == true }
        val onboarding = ShadowDialog.getLatestDialog()
        (onboarding as OnBoardingDialog).binding.onboardingProceedBtn.performClick()
        val asked = shadowOf(widget.requireActivity()).lastRequestedPermission
        assertTrue(asked!!.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
    }
}
