/*
 * Registers a StreamDescription and its JSON serializer, plus a handler under the integration name
 * "stream", then sets a source carrying that description. The handler's setSource either throws,
 * which must surface as an AD_ERROR with its message, or creates and begins one linear ad and
 * returns a web source for the named stream. A third test sets a GoogleDaiVodConfiguration with no
 * integration registered and expects plain playback.
 */
package com.valsafen.android.api.ads

import com.valsafen.android.api.PlayerTestBase
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.CustomSsaiDescriptionRegistry
import com.valsafen.android.api.source.ssai.CustomSsaiDescriptionSerializer
import com.valsafen.android.api.source.ssai.dai.GoogleDaiVodConfiguration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Server-side ads through an app's own integration: its description is registered in CustomSsaiDescriptionRegistry,
 * its handler turns the source into the stream it names and reports one linear ad, which becomes the player's ad events.
 * A Google DAI description, read by the SDK's own reader, is taken too.
 */
@RunWith(RobolectricTestRunner::class)
class CustomSsaiTest : PlayerTestBase() {
    class StreamDescription(val stream: String) : CustomSsaiDescription() {
        /**
         * The same string is the registry key and the name passed to registerServerSideIntegration
         * below.
         */
        override val customIntegration = "stream"
    }

    private val serializer = object : CustomSsaiDescriptionSerializer {
        // Reads only the stream key, while toJson writes it next to an integration key, so a round
        // trip keeps the stream name.
        override fun fromJson(json: String) = StreamDescription(JSONObject(json).getString("stream"))
        // Assumes only StreamDescription values reach it; any other type throws
        // ClassCastException.
        override fun toJson(value: CustomSsaiDescription) =
            JSONObject().put("integration", "stream").put("stream", (value as StreamDescription).stream).toString()
    }

    private fun register(fail: Boolean) = player.ads.registerServerSideIntegration("stream") { controller ->
        object : ServerSideAdIntegrationHandler {
            override suspend fun setSource(source: SourceDescription): SourceDescription {
                // Only the first typed source is read, and its ssai must be a StreamDescription.
                val ssai = source.sources.first().ssai as StreamDescription
                if (fail) throw IllegalStateException("no session for ${ssai.stream}")
                // One linear ad at offset 0 lasting 1. Beginning it at once makes ads.isPlaying
                // true before the content source is returned.
                val ad = controller.createAd(AdInit(type = "linear", id = "ad1", timeOffset = 0, duration = 1), null)
                controller.beginAd(ad)
                // The returned description is what gets played, so the player fetches the named
                // file from the local server.
                return source(web(ssai.stream), SourceType.MP4)
            }

            override fun skipAd(ad: Ad) = controller.skipAd(ad)
        }
    }

    private fun ssaiSource(stream: String) = SourceDescription.Builder(
        TypedSource.Builder(web("session")).ssai(StreamDescription(stream)).build()).build()

    @Test
    fun customIntegrationPlaysTheStreamItNamesWithItsAd() {
        CustomSsaiDescriptionRegistry.register("stream", serializer)
        // Round-trips through the registry, so the stream that plays is named by the deserialized
        // copy and the serializer pair must agree.
        val restored = CustomSsaiDescriptionRegistry.deserialize("stream",
            CustomSsaiDescriptionRegistry.serialize(StreamDescription("clip.mp4"))!!) as StreamDescription
        register(fail = false)
        val begins = mutableListOf<String>()
        player.ads.addEventListener(AdsEventTypes.AD_BEGIN) { begins.add(it.ad!!.id) }
        val breaks = mutableListOf<AdBreak?>()
        player.ads.addEventListener(AdsEventTypes.AD_BREAK_BEGIN) { breaks.add(it.adBreak) }
        val playing = record(PlayerEventTypes.PLAYING)
        val errors = record(PlayerEventTypes.ERROR)

        player.isAutoplay = true
        player.source = ssaiSource(restored.stream)
        settle { playing.isNotEmpty() || errors.isNotEmpty() }
        assertTrue(errors.map { it.errorObject }.toString(), errors.isEmpty())
        assertTrue(server.requests.any { it.path == "/clip.mp4" })
        assertEquals(listOf("ad1"), begins)
        // A single ad begun produces exactly one break-begin event.
        assertEquals(1, breaks.size)
        assertTrue(player.ads.isPlaying)
        player.ads.skip()
        // Skipping through player.ads reaches the handler's skipAd, after which no ad is playing
        // or scheduled.
        assertTrue(!player.ads.isPlaying && player.ads.scheduledAds.isEmpty())
    }

    @Test
    fun failingIntegrationEndsInAdError() {
        register(fail = true)
        val errors = record(PlayerEventTypes.ERROR)
        // Autoplay is not set, so the error comes from setting the source alone.
        player.source = ssaiSource("clip.mp4")
        assertTrue(settle { errors.isNotEmpty() })
        assertEquals(ErrorCode.AD_ERROR, errors.first().errorObject.code)
        assertTrue(errors.first().errorObject.message!!.contains("no session for clip.mp4"))
    }

    @Test
    fun googleDaiDescriptionIsSetWithoutThrowing() {
        val playing = record(PlayerEventTypes.PLAYING)
        val errors = record(PlayerEventTypes.ERROR)
        player.isAutoplay = true
        // Its description reaches the content player by its JSON, read back as a Google DAI one; with no DAI integration
        // loaded, the source's own URL plays.
        player.source = SourceDescription.Builder(TypedSource.Builder(web("clip.mp4")).ssai(GoogleDaiVodConfiguration()).build()).build()
        settle { playing.isNotEmpty() || errors.isNotEmpty() }
        assertTrue(errors.map { it.errorObject }.toString(), errors.isEmpty() && playing.isNotEmpty())
    }
}
