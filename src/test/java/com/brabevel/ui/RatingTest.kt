/*
 * Runs the map widget's rate-your-experience flow under Robolectric, moving the main looper's
 * clock forward instead of waiting in real time. Each test grants location and Bluetooth, starts
 * the widget with onboarding enabled and lets over a minute pass so the prompt falls due. One test
 * follows thumb up, feedback, send and thanks into the recorded cloud events. Another counts
 * feedback forms after a quick submit. A third shows that a prompt falling due during a route
 * appears only after the arrival's done button.
 */
package com.brabevel.ui

import android.os.Looper
import android.view.View
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetWayfindingAction
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.core.management.Pointr
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.rate.RateFeedBackDialog
import com.brabevel.ui.map.views.rate.RateYourExperienceDialog
import com.brabevel.ui.map.views.rate.ThankYouDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RatingTest : WidgetTestBase() {

    @Test
    fun ratingPromptComesAfterAMinuteOfUseAndSendsTheRatingAndFeedback() {
        grantLocationAndBluetooth()
        // The person has been through the onboarding.
        startWidget(configuration = PTRMapWidgetConfiguration().apply { isOnboardingEnabled = true })
        // A minute of map use, then three seconds without a touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // idleFor moves the clock 61 s at once; waitFor then keeps advancing it 10 ms per pass for
        // up to 10 s of real time, so any remaining quiet time elapses while it polls.
        waitFor("the rating prompt") { (ShadowDialog.getLatestDialog() as? RateYourExperienceDialog)?.isShowing == true }

        (ShadowDialog.getLatestDialog() as RateYourExperienceDialog).binding.thumbUp.performClick()
        // getLatestDialog is the newest dialog shown, so the as? cast yields null until the
        // thumb's form has replaced the prompt.
        waitFor("the feedback form") { (ShadowDialog.getLatestDialog() as? RateFeedBackDialog)?.isShowing == true }
        val feedback = ShadowDialog.getLatestDialog() as RateFeedBackDialog
        feedback.binding.yourFeedbackInput.setText("Found the cafe quickly")
        feedback.binding.sendButton.performClick()
        waitFor("the thanks") { (ShadowDialog.getLatestDialog() as? ThankYouDialog)?.isShowing == true }

        assertTrue(Pointr.getPointr()!!.rateExperienceState)
        // The event is captured asynchronously, so it is awaited before being searched as text for
        // the quoted key.
        waitFor("the rating sent") { cloud.events.any { it.contains("\"rateExperience\"") } }
        val sent = cloud.events.first { it.contains("\"rateExperience\"") }
        // Passing the event as the message prints it on failure; the thumb up must travel as
        // rating 1 together with the typed feedback.
        assertTrue(sent, sent.contains("\"rating\":1") && sent.contains("Found the cafe quickly"))
    }

    @Test
    fun submittingRightAfterAThumbSendsTheRatingOnce() {
        grantLocationAndBluetooth()
        startWidget(configuration = PTRMapWidgetConfiguration().apply { isOnboardingEnabled = true })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitFor("the rating prompt") { (ShadowDialog.getLatestDialog() as? RateYourExperienceDialog)?.isShowing == true }

        val prompt = ShadowDialog.getLatestDialog() as RateYourExperienceDialog
        prompt.binding.thumbUp.performClick()
        // Both clicks run before the looper is idled, so nothing the thumb posted has run yet when
        // submit is tapped.
        prompt.binding.submitButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // getShownDialogs keeps every dialog shown during the test, so a count of one means the
        // form opened exactly once.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is RateFeedBackDialog })
    }

    @Test
    fun ratingPromptDueDuringARouteWaitsForTheArrival() {
        grantLocationAndBluetooth()
        startWidget(configuration = PTRMapWidgetConfiguration().apply { isOnboardingEnabled = true })
        val pointr = Pointr.getPointr()!!
        val site = harbour(pointr)
        val north = pointr.siteManager!!.getBuilding(site.identifier, "bld-north")!!
        // Every fed position is an indoor one on the north building's ground level (index 0); only
        // the coordinates change.
        fun feed(lat: Double, lon: Double) = pointr.positioningManager!!.feedExternalCalculatedPosition(CalculatedPosition(
            lat, lon, site, north, north.levels.first { it.index == 0 }, CalculatedPosition.PositionType.INDOOR, 3.0))
        waitFor("the blue dot to be set up") { map.locationComponent.isLocationComponentActivated }
        feed(51.50028, -0.10010)
        widget.performAction(PTRMapWidgetWayfindingAction(
            PTRMapWidgetPoiLocation(PTRIdentifier("HARBOUR", true), PTRIdentifier("N-G-01", true))))
        val footer = widget.mapWidgetBinding!!.wayfindingView.binding.wayfindingFooterView.binding
        waitFor("the route") { widget.isNavigating }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64))
        // The due prompt is deferred through a flag on the fragment's companion rather than shown.
        waitFor("the rating to be put off") { PTRMapWidgetFragment.shouldInvokeRateDialogOnPathFinish }
        assertFalse(ShadowDialog.getLatestDialog() is RateYourExperienceDialog)

        feed(51.50032, -0.10030)
        waitFor("the arrival") { footer.arrivedLayout.visibility == View.VISIBLE }
        footer.doneBtn.performClick()
        waitFor("the rating prompt") { (ShadowDialog.getLatestDialog() as? RateYourExperienceDialog)?.isShowing == true }
    }
}
