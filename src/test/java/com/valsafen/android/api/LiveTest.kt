/*
 * Plays THEOlive channels whose distributions a local discovery server publishes, and a HESP
 * stream from a local HESP server. channel() wraps a channel id, with an optional latency, in a
 * source. live() collects THEOlive events of one type, and targetOffsetMs reads the live offset
 * that media3 ended up with for the current item. The tests cover a channel's publication and
 * latency, an offline channel, a fallback from a failing HESP endpoint to HLS, an unknown channel,
 * and HESP playback once the player's licence data lists the HESP feature.
 */
package com.valsafen.android.api

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.api.theolive.TheoLiveSource
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.hesp3.HespManifest
import com.valsafen.android.internal.license2.LicenseData
import com.valsafen.android.internal.license2.LicenseFeature
import com.valsafen.android.internal.license2.LicenseHolder
import host.hesp.HespServer
import host.theolive.DiscoveryServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Live: THEOlive channels from the discovery endpoint's stand-in, their latency, and HESP behind the licence. */
@RunWith(RobolectricTestRunner::class)
class LiveTest : PlayerTestBase() {
    /**
     * Lazy, so it is created on first use by config() or a test; it is closed after each test.
     */
    private val discovery by lazy { DiscoveryServer() }

    /**
     * Points THEOlive discovery at the local server, so channel ids resolve to the distributions
     * the tests publish.
     */
    override fun config(): ValsaFenConfig = ValsaFenConfig.Builder().autoIntegrations(false)
        .theoLiveConfiguration(THEOLiveConfig.Builder().discoveryUrl(discovery.discoveryUrl()).build()).build()

    @After
    fun stopDiscovery() = discovery.close()

    /**
     * The listener is added before the source is set, so no event is lost; the list fills in
     * firing order.
     */
    private fun <E : TheoLiveEvent<E>> live(type: EventType<E>): MutableList<E> =
        mutableListOf<E>().also { events -> player.theoLive.addEventListener(type) { events.add(it) } }

    /**
     * A null latency leaves the channel's published latency in force, as the first test shows.
     */
    private fun channel(id: String, latency: LatencyConfiguration? = null) =
        SourceDescription.Builder(TheoLiveSource(id, latencyConfiguration = latency)).build()

    /**
     * The live offset on media3's current media item, in ms; throws if no item is loaded.
     */
    private fun targetOffsetMs() = ((player as PlayerImpl).contentPlayer as Media3ContentPlayer)
        .exoplayer.currentMediaItem!!.liveConfiguration.targetOffsetMs

    @Test
    fun channelLoadsItsPublicationAndPlaysItsStreamWithItsLatency() {
        // ch1 has no HESP endpoint, the HLS master, and a latency of 4.0, which media3 receives as
        // a 4000 ms target offset.
        discovery.publish("ch1", null, web("master.m3u8"), 4.0)
        val loaded = live(TheoLiveEventTypes.PUBLICATIONLOADED)
        val endpoints = live(TheoLiveEventTypes.ENDPOINTLOADED)
        val playing = record(PlayerEventTypes.PLAYING)
        player.isAutoplay = true
        player.source = channel("ch1")
        assertTrue(settle { playing.isNotEmpty() })

        assertEquals(listOf("ch1"), loaded.map { it.channelId })
        assertEquals(web("master.m3u8"), endpoints.single().endpoint.hlsSrc)
        // Exactly one discovery request was made, for ch1 with deviceType=android.
        assertTrue(discovery.requests.single(), discovery.requests.single().startsWith("/v2/distributions/ch1?deviceType=android"))
        // The HLS stream's first video segment was fetched from the media server.
        assertTrue(server.requests.any { it.path == "/v1_1.m4s" })
        assertEquals(4000, targetOffsetMs())

        // A latency set on the source replaces the channel's: 2.5 s becomes 2500 ms.
        player.source = channel("ch1", LatencyConfiguration(2.5))
        assertTrue(settle { playing.size == 2 })
        assertEquals(2500, targetOffsetMs())
    }

    @Test
    fun offlineChannelFallbackAndUnknownChannel() {
        // "off" has no endpoint, so it is offline; "fb" has a HESP endpoint whose file is missing,
        // then HLS.
        discovery.publish("off", null, null, null)
        discovery.publish("fb", web("fb/missing.hesp"), web("master.m3u8"), null)
        val offline = live(TheoLiveEventTypes.PUBLICATIONOFFLINE)
        val distributionOffline = live(TheoLiveEventTypes.DISTRIBUTIONOFFLINE)
        val fallbacks = live(TheoLiveEventTypes.INTENTTOFALLBACK)
        val playing = record(PlayerEventTypes.PLAYING)
        val errors = record(PlayerEventTypes.ERROR)
        player.isAutoplay = true

        player.source = channel("off")
        assertTrue(settle { offline.isNotEmpty() })
        // The offline distribution is reported under the id "off".
        assertEquals(listOf("off"), distributionOffline.map { it.distributionId })

        player.source = channel("fb")
        // The fallback reaches playback with no player error; the failed HESP fetch shows only as
        // the fallback's network-error reason.
        assertTrue(settle { playing.isNotEmpty() })
        assertEquals(listOf<ErrorCode>(), errors.map { it.errorObject.code })
        assertEquals(ErrorCode.NETWORK_ERROR, fallbacks.single().reason.code)
        assertTrue(server.requests.any { it.path == "/fb/missing.hesp" })

        // An id that was never published ends in a channel-not-found error.
        player.source = channel("none")
        assertTrue(settle { errors.isNotEmpty() })
        assertEquals(listOf(ErrorCode.THEO_LIVE_CHANNEL_NOT_FOUND), errors.map { it.errorObject.code })
    }

    @Test
    fun hespManifestPlaysThroughHespMediaSourceBehindTheLicence() {
        // Serves the v1 init and first segment from the media directory over HESP.
        val hesp = HespServer(File(media, "v1_init.mp4"), File(media, "v1_1.m4s"), 10, 20)
        val playing = record(PlayerEventTypes.PLAYING)
        val errors = record(PlayerEventTypes.ERROR)
        // The licence handler is waited out before its data is replaced.
        settle(500) { false }
        // The licence data that the SDK holds after the licence server answered with HESP licensed.
        val handler = (player as PlayerImpl).licenseHandler
        (handler.javaClass.getDeclaredField("licenseHolder").apply { isAccessible = true }.get(handler) as LicenseHolder)
            .license = LicenseData("a-key", listOf("media-host.example"), Long.MAX_VALUE, System.currentTimeMillis(),
                "a-customer", listOf("android"), false, listOf(LicenseFeature.HESP.id))
        player.isAutoplay = true
        // Set only after the licence data lists HESP, so the licence check passes.
        player.source = source(hesp.manifestUrl(), SourceType.HESP)
        // The HESP server is closed even when an assertion fails.
        try {
            // On failure, the message shows the recorded errors and the HESP server's requests.
            assertTrue(errors.map { it.errorObject }.toString() + hesp.requests, settle { playing.isNotEmpty() })
            val exoplayer = ((player as PlayerImpl).contentPlayer as Media3ContentPlayer).exoplayer
            // A HespManifest shows media3 played the source through HESP's own media source, and
            // as live.
            assertTrue(exoplayer.currentManifest is HespManifest)
            assertTrue(exoplayer.isCurrentMediaItemLive)
            // The manifest and time paths must both have been fetched, plus at least one path
            // ending in /init and one ending in /cont.
            assertTrue(hesp.requests.toString(), hesp.requests.containsAll(listOf("/hesp/manifest.json", "/hesp/time")))
            assertTrue(hesp.requests.toString(), hesp.requests.any { it.endsWith("/init") } && hesp.requests.any { it.endsWith("/cont") })
        } finally {
            hesp.close()
        }
    }
}
