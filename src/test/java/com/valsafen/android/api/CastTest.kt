/*
 * Tests that move one source between the local player and a Cast device in a Robolectric app.
 * Before each test, addCast adds the Cast integration to the base player and records every
 * chromecast state change. Sessions start either through the media-route chooser that
 * chromecast.start() opens, or straight from the shared session manager. The first test follows
 * source and position from the local content player to the remote media client and back, then
 * casts again. The other tests check that a refused load ends in one chromecast error, and that a
 * player built without the AUTO strategy stays out of a session until it calls join().
 */
package com.valsafen.android.api

import android.content.Intent
import android.widget.ListView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.cast.framework.CastContext
import com.valsafen.android.api.cast.CastIntegrationFactory
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes
import com.valsafen.android.api.event.chromecast.ErrorEvent
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.contentplayer.PlayerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A Cast session moves playback from the local player to the Cast device and back; the
 * session is started with chromecast.start() and the device chosen in its chooser, again after a session ends.
 */
@RunWith(RobolectricTestRunner::class)
class CastTest : PlayerTestBase() {
    /**
     * Read anew from the shared CastContext on each use, so it always gives the session that is
     * current at that moment.
     */
    private val sessions get() = CastContext.getSharedInstance(activity).sessionManager
    /**
     * Every state from the base view's STATECHANGE event, in firing order; the first test expects
     * exactly CONNECTED after its first connection.
     */
    private val states = mutableListOf<PlayerCastState>()

    /**
     * The AUTO strategy lets this player take part in a session started from anywhere, including
     * the direct startSession calls in the last two tests; with automatic integrations off, Cast
     * is added only in addCast.
     */
    override fun config(): ValsaFenConfig = ValsaFenConfig.Builder().autoIntegrations(false)
        .integrationConfiguration(IntegrationType.CAST, CastStrategy.AUTO).build()

    @Before
    fun addCast() {
        // Runs before every test, so the state listener below is in place before any session can
        // start and no change is missed.
        player.addIntegration(CastIntegrationFactory.createIntegration(view))
        view.cast.chromecast.addEventListener(ChromecastEventTypes.STATECHANGE) { states.add(it.state) }
    }

    @Test
    fun sessionMovesPlaybackToTheDeviceAndBack() {
        // The app hands the SDK its application, whose activities it follows from then on (this one from its next resume).
        ValsaFenGlobal.getSharedInstance(activity).setApplicationInstance(activity.application)
        // A pause and a resume give the SDK that next resume now, so this activity is followed
        // before chromecast.start() opens its chooser dialog.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(activity); callActivityOnResume(activity) }
        val src = web("clip.mp4")
        player.source = source(src, SourceType.MP4)
        view.cast.chromecast.start()
        // The chooser is the latest dialog; its route list fills asynchronously, hence the wait
        // for at least one child before clicking.
        val routes = ShadowDialog.getLatestDialog().findViewById<ListView>(androidx.mediarouter.R.id.mr_chooser_list)
        assertTrue(settle { routes.childCount > 0 })
        player.play()
        assertTrue(settle { player.currentTime > 0.2 })
        // Kept so the local content player can be checked as paused once playback is on the
        // device.
        val local = (player as PlayerImpl).contentPlayer
        // Position at hand-off: the device must start within 0.1 s of it, e.g. 1.3 s locally
        // allows 1200 to 1400 ms on the device.
        val localAt = player.currentTime

        shadowOf(routes).clickFirstItemContainingText("Cast device")
        // Connecting runs through the main looper under Robolectric's clock, so it gets a 30 s
        // limit.
        assertTrue(settle(30000) { view.cast.chromecast.state == PlayerCastState.CONNECTED })
        assertEquals(listOf(PlayerCastState.CONNECTED), states)
        assertTrue(view.cast.isCasting())
        val device = sessions.currentCastSession!!.remoteMediaClient!!
        assertEquals(src, device.mediaInfo!!.contentId)
        // approximateStreamPosition is in milliseconds, so it is divided by 1000 to compare with
        // currentTime in seconds.
        assertEquals(localAt, device.approximateStreamPosition / 1000.0, 0.1)
        assertTrue(local.isPaused)
        // While casting, the player reports the device's state, not that of the paused local
        // player.
        assertFalse(player.isPaused)
        assertTrue(settle { player.currentTime > localAt + 0.2 })
        player.pause()
        // The device's position in seconds at pause; once the session ends, the local player must
        // be within 0.05 s of it.
        val castAt = device.approximateStreamPosition / 1000.0
        assertFalse(device.isPlaying)

        view.cast.chromecast.stop()
        assertTrue(settle { view.cast.chromecast.state == PlayerCastState.UNAVAILABLE })
        assertFalse(view.cast.isCasting())
        // Ending the session leaves the same source on the local player, paused at the device's
        // position.
        assertEquals(src, player.source!!.sources[0].src)
        assertEquals(castAt, player.currentTime, 0.05)
        assertTrue(player.isPaused)
        player.play()
        assertTrue(settle { player.currentTime > castAt + 0.1 })
        assertNull(player.error)

        // The ended session let go of the device's route, so choosing it again casts the source again.
        view.cast.chromecast.start()
        // A new chooser dialog opens, so its list is looked up again rather than reusing routes.
        val again = ShadowDialog.getLatestDialog().findViewById<ListView>(androidx.mediarouter.R.id.mr_chooser_list)
        assertTrue(settle { again.childCount > 0 })
        shadowOf(again).clickFirstItemContainingText("Cast device")
        assertTrue(settle(30000) { view.cast.chromecast.state == PlayerCastState.CONNECTED })
        val second = sessions.currentCastSession!!.remoteMediaClient!!
        assertEquals(src, second.mediaInfo!!.contentId)
        // The local player was playing when the session began, so the device plays again without a
        // call to play().
        assertTrue(settle { second.isPlaying })
    }

    @Test
    fun aLoadTheDeviceRefusesEndsInTheCastError() {
        // Events from the chromecast's ERROR type, compared below with its error property.
        val errors = mutableListOf<ErrorEvent>()
        view.cast.chromecast.addEventListener(ChromecastEventTypes.ERROR) { errors.add(it) }
        // A local file, unlike the web URL of the first test; the test expects the device to
        // refuse loading it.
        player.source = source(file("clip.mp4"), SourceType.MP4)
        player.play()
        assertTrue(settle { player.currentTime > 0.2 })

        // Starts a session directly, without the chooser; under AUTO the player joins and tries to
        // load its source.
        sessions.startSession(Intent())
        assertTrue(settle { errors.isNotEmpty() })
        assertNotNull(errors.single().error)
        assertSame(view.cast.chromecast.error, errors.single().error)
        // The refused load leaves no media on the remote client.
        assertNull(sessions.currentCastSession!!.remoteMediaClient!!.mediaInfo)
    }

    @Test
    fun aPlayerWithTheDefaultManualStrategyJoinsOnlyWhenAsked() {
        // Its own config with no cast strategy, unlike the base view's AUTO.
        val manual = ValsaFenView(activity, ValsaFenConfig.Builder().autoIntegrations(false).build())
        manual.player.addIntegration(CastIntegrationFactory.createIntegration(manual))
        manual.player.source = source(web("clip.mp4"), SourceType.MP4)

        sessions.startSession(Intent())
        // The base view joins on its own, while the manual view must stay unavailable until join()
        // is called.
        assertTrue(settle(30000) { view.cast.chromecast.state == PlayerCastState.CONNECTED })
        assertEquals(PlayerCastState.UNAVAILABLE, manual.cast.chromecast.state)
        assertFalse(manual.cast.isCasting())
        manual.cast.chromecast.join()
        assertTrue(settle { manual.cast.isCasting() && manual.cast.chromecast.state == PlayerCastState.CONNECTED })
    }
}
