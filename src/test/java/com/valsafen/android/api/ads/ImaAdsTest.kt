package com.valsafen.android.api.ads

import com.valsafen.android.api.PlayerTestBase
import com.valsafen.android.api.ads.ima.GoogleImaAd
import com.valsafen.android.api.ads.ima.GoogleImaAdErrorEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType.*
import com.valsafen.android.api.ads.ima.GoogleImaIntegrationFactory
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription
import host.ima.AdServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Client-side ads through the Google IMA integration that an app adds to its player: the source's ad description
 * reaches IMA's ads loader, whose ad logic and ad server are stand-ins (stubs/host/ima), and IMA's ad events become
 * the player's, with the content paused for the ad break and resumed after it.
 */
@RunWith(RobolectricTestRunner::class)
class ImaAdsTest : PlayerTestBase() {
    private val adServer by lazy { AdServer(media, server) }

    @After
    fun closeAdServer() = adServer.close()

    private fun play(adTag: String, timeOffset: String) {
        player.source = SourceDescription(listOf(TypedSource.Builder(web("clip.mp4")).build()),
            ads = listOf(GoogleImaAdDescription(adTag, timeOffset)))
        player.play()
    }

    @Test
    fun contentPausesForTheAdBreakAndResumesAfterIt() {
        player.addIntegration(GoogleImaIntegrationFactory.createGoogleImaIntegration(view))
        val events = mutableListOf<GoogleImaAdEvent>()
        GoogleImaAdEventType.values().filter { it != AD_BUFFERING }.forEach { type ->
            player.ads.addEventListener(type) { events.add(it) }
        }
        val contentPauses = mutableListOf<Double>()
        val contentPlays = mutableListOf<Double>()
        player.addEventListener(PlayerEventTypes.PAUSE) { contentPauses.add(it.currentTime) }
        player.addEventListener(PlayerEventTypes.PLAY) { contentPlays.add(it.currentTime) }
        play(adServer.adTag("clip.mp4"), "50%")
        assertTrue(settle { events.any { it.type == STARTED } })
        assertTrue(player.ads.isPlaying)
        assertEquals("clip.mp4", (player.ads.currentAds.single() as GoogleImaAd).imaAd.title)
        // The break's content pause: at half the 2 s clip, after the content played from the start.
        assertEquals(listOf(0.0), contentPlays)
        assertTrue(contentPauses.single() >= 1.0)
        // The ad pauses and plays on as the player does.
        player.pause()
        assertTrue(settle { events.any { it.type == PAUSED } })
        assertTrue(player.isPaused)
        player.play()
        assertTrue(settle { events.any { it.type == ALL_ADS_COMPLETED } })
        assertEquals(listOf(LOADED, CONTENT_PAUSE_REQUESTED, STARTED, PAUSED, RESUMED, COMPLETED, CONTENT_RESUME_REQUESTED,
            ALL_ADS_COMPLETED), events.map { it.type })
        // The content resumes where it paused.
        assertTrue(settle { player.isEnded })
        assertEquals(2, contentPlays.size)
        assertEquals(contentPauses[0], contentPlays[1], 0.05)
        assertFalse(player.ads.isPlaying)

        // An ad server without an ad for the tag: the ad error events, and the content, held for the ad, plays.
        events.clear()
        val errors = mutableListOf<String?>()
        player.ads.addEventListener(AdsEventTypes.AD_ERROR) { errors.add(it.error) }
        play(adServer.adTag("none.mp4"), "start")
        assertTrue(settle { player.currentTime > 0.5 })
        assertEquals(listOf("/vast?creative=clip.mp4", "/vast?creative=none.mp4"), adServer.requests)
        assertEquals(1009, (events.single() as GoogleImaAdErrorEvent).adError!!.errorCodeNumber)
        assertEquals(AD_BREAK_FETCH_ERROR, events.single().type)
        assertEquals(1, errors.size)
    }
}
