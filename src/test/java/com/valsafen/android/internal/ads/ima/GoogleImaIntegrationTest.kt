/*
 * Checks the IMA integration that a plain ValsaFenView adds on its own. The ad server is a bound
 * loopback socket that nothing reads, so the ad request never completes. An ad at "start" keeps
 * the content player paused while the outer player reports itself as playing, even across a pause
 * and replay. An ad at 30 s leaves the content player running.
 */
package com.valsafen.android.internal.ads.ima

import android.app.Activity
import android.os.Looper
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.ads.ima.GoogleImaIntegration
import com.valsafen.android.api.ads.ima.ima
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription
import com.valsafen.android.internal.contentplayer.PlayerImpl
import host.web.MediaServer
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Google IMA integration that a player view adds by itself: an ad at the start holds the
 * content while it loads, an ad later on does not. (Its ad server takes the request and never answers.)
 */
@RunWith(RobolectricTestRunner::class)
class GoogleImaIntegrationTest {
    /**
     * Port 0 lets the system choose a free port, with a backlog of 1. The socket is never accepted
     * from, so the integration's ad request stays pending for the whole test.
     */
    private val adServer = ServerSocket(0, 1, InetAddress.getLoopbackAddress())

    private fun playWithAdAt(timeOffset: String): PlayerImpl {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ValsaFenView(activity, ValsaFenConfig.Builder().build())
        activity.setContentView(view)
        val player = view.player as PlayerImpl
        // Proves the integration came from the view itself, since this test never adds one.
        assertTrue(player.ads.ima is GoogleImaIntegration)
        player.source = SourceDescription(
            listOf(TypedSource.Builder("file:///sdcard/Movies/clip.mp4").type(SourceType.MP4).build()),
            ads = listOf(GoogleImaAdDescription("http://${MediaServer.HOST}:${adServer.localPort}/vast.xml", timeOffset)))
        // Setting the source completes asynchronously. The loop idles the main looper until the
        // source is in place, for at most 10 s, so that play() below acts on the loaded source.
        val end = System.currentTimeMillis() + 10000
        while (player.source == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        player.play()
        // Runs the work that play() posted, so that the paused states read below are settled.
        shadowOf(Looper.getMainLooper()).idle()
        return player
    }

    @Test
    fun adAtStartHoldsContentWhileItLoads() {
        val player = playWithAdAt("start")
        assertFalse(player.isPaused)
        // The two states differ: the player counts as playing while its content player is held for
        // the ad.
        assertTrue(player.contentPlayer.isPaused)
        // Paused and played again while the ad still loads: the content stays held.
        player.pause()
        assertTrue(player.isPaused)
        player.play()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(player.isPaused)
        assertTrue(player.contentPlayer.isPaused)

        // A fresh view and player with the ad at 30 s: nothing holds the content, so it plays at
        // once.
        assertFalse(playWithAdAt("00:00:30").contentPlayer.isPaused)
    }
}
