/*
 * Calls the ValsaFenView lifecycle methods by hand and checks how each one affects the player.
 * onPause pauses playback unless background playback is allowed or the view has a
 * PipConfiguration, and onDestroy dispatches DESTROY and empties the view. The private playing
 * helper starts each check from a playing player. A logger test checks that only enabled tags
 * reach a listener.
 */
package com.valsafen.android.api

import android.app.PictureInPictureParams
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.pip.PipConfiguration
import com.valsafen.android.api.util.Logger
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The view with its activity: pausing, picture-in-picture, background playback, destroying, and the logger. */
@RunWith(RobolectricTestRunner::class)
class PresentationTest : PlayerTestBase() {

    /**
     * Takes the view as a parameter so the PiP test can drive a second view, while settle still
     * runs the one shared main looper.
     */
    private fun playing(view: ValsaFenView) {
        val playing = mutableListOf<Any>()
        view.player.addEventListener(PlayerEventTypes.PLAYING) { playing.add(it) }
        view.player.isAutoplay = true
        view.player.source = source(file("clip.mp4"))
        assertTrue(settle { playing.isNotEmpty() })
    }

    @Test
    fun viewPausesWithItsActivityUnlessAllowedInBackgroundAndDestroyReleasesThePlayer() {
        playing(view)
        view.onPause()
        assertTrue(player.isPaused)
        view.onResume()

        playing(view)
        view.settings.setAllowBackgroundPlayback(true)
        view.onPause()
        assertFalse(player.isPaused)

        val destroyed = record(PlayerEventTypes.DESTROY)
        view.onDestroy()
        assertTrue(settle { destroyed.size == 1 })
        // A child count of 0 shows that onDestroy removed everything the view had added.
        assertEquals(0, view.childCount)
    }

    @Test
    fun viewWithPipConfigurationStaysPlayingInPictureInPicture() {
        val pipView = ValsaFenView(activity, ValsaFenConfig.Builder().autoIntegrations(false)
            .pipConfiguration(PipConfiguration()).build())
        activity.setContentView(pipView)
        playing(pipView)
        // The view with a PipConfiguration is expected to keep playing when onPause runs in this
        // state.
        activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        pipView.onPause()
        assertFalse(pipView.player.isPaused)

        // Without a PiP configuration the view pauses, in picture-in-picture or not.
        playing(view)
        view.onPause()
        // Uses the base view made in makePlayer, whose config has no PiP configuration.
        assertTrue(player.isPaused)
    }

    @Test
    fun enabledLoggerTagsReceiveTheSdksLogLines() {
        val logger = ValsaFenGlobal.getSharedInstance(activity).logger
        val tags = CopyOnWriteArrayList<String>()
        val listener = object : Logger.Listener {
            override fun log(logLevel: Int, tag: String, message: String) { tags.add(tag) }
        }
        logger.addListener(listener)
        logger.enableTags(Logger.Media3)
        try {
            playing(view)
            assertTrue(settle { Logger.Media3 in tags })
            // Only Media3 was enabled, so any other tag reaching the listener makes the set differ
            // and fails the test.
            assertEquals(setOf(Logger.Media3), tags.toSet())
        } finally {
            // Runs in finally because the logger comes from a shared instance, and its tags and
            // listener would otherwise stay set.
            logger.disableAllTags()
            logger.removeListener(listener)
        }
    }
}
