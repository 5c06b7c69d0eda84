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
 * the player's, with the content held through the ad break.
 */
@RunWith(RobolectricTestRunner::class)
class ImaAdsTest : PlayerTestBase() {
    private val adServer by lazy { AdServer(media, server) }

    @After
    fun closeAdServer() = adServer.close()

    /** The ad events and the content's own play, playing and pause events, in order. */
    private val log = mutableListOf<String>()
    private val events = mutableListOf<GoogleImaAdEvent>()

    private fun playWithPreroll(creative: String) {
        player.source = SourceDescription(listOf(TypedSource.Builder(web("clip.mp4")).build()),
            ads = listOf(GoogleImaAdDescription(adServer.adTag(creative), "start")))
        player.play()
    }

    @Test
    fun prerollHoldsTheContentThroughItsBreakAndAFailedOneLetsItPlay() {
        player.addIntegration(GoogleImaIntegrationFactory.createGoogleImaIntegration(view))
        GoogleImaAdEventType.values().filter { it != AD_BUFFERING }.forEach { type ->
            player.ads.addEventListener(type) { events.add(it); log.add(type.name) }
        }
        listOf(PlayerEventTypes.PLAY, PlayerEventTypes.PLAYING, PlayerEventTypes.PAUSE)
            .forEach { type -> player.addEventListener(type) { log.add(type.name) } }
        playWithPreroll("clip.mp4")
        assertTrue(settle { events.any { it.type == STARTED } })
        assertTrue(player.ads.isPlaying)
        assertEquals("clip.mp4", (player.ads.currentAds.single() as GoogleImaAd).imaAd.title)
        assertTrue(settle { events.any { it.type == ALL_ADS_COMPLETED } && player.currentTime > 0.5 })
        assertFalse(player.ads.isPlaying)
        // The content plays only once the break has ended.
        assertEquals(listOf("play", "LOADED", "CONTENT_PAUSE_REQUESTED", "STARTED", "COMPLETED", "CONTENT_RESUME_REQUESTED",
            "ALL_ADS_COMPLETED", "play", "playing"), log)

        // An ad server without an ad for the tag: the ad error events, and the content plays.
        log.clear()
        events.clear()
        val errors = mutableListOf<String?>()
        player.ads.addEventListener(AdsEventTypes.AD_ERROR) { errors.add(it.error) }
        playWithPreroll("none.mp4")
        assertTrue(settle { player.currentTime > 0.5 })
        assertEquals(listOf("/vast?creative=clip.mp4", "/vast?creative=none.mp4"), adServer.requests)
        assertEquals(listOf("play", "AD_BREAK_FETCH_ERROR", "play", "playing"), log)
        assertEquals(1009, (events.single() as GoogleImaAdErrorEvent).adError!!.errorCodeNumber)
        assertEquals(1, errors.size)
        assertFalse(player.isPaused)
    }
}
