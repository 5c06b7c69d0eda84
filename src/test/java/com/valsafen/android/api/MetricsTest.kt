package com.valsafen.android.api

import com.valsafen.android.api.cmcd.CMCDTransmissionMode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import android.graphics.SurfaceTexture
import android.view.Surface
import com.valsafen.android.api.network.http.BodyInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPResponse
import com.valsafen.android.api.player.Player
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.license2.LicenseData
import com.valsafen.android.internal.license2.LicenseHolder
import host.valsafen.AnalyticsServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The metrics of real playback, CMCD keys on the requests of a source configured for them, and the
 * analytics reports that the licence asks for.
 */
@RunWith(RobolectricTestRunner::class)
class MetricsTest : PlayerTestBase() {

    private fun playToEnd(source: SourceDescription) {
        val ended = record(PlayerEventTypes.ENDED)
        val errors = record(PlayerEventTypes.ERROR)
        player.isAutoplay = true
        player.source = source
        assertTrue(settle(20000) { ended.isNotEmpty() || errors.isNotEmpty() })
        assertTrue(errors.map { it.errorObject }.toString(), errors.isEmpty())
    }

    private fun dash(cmcd: CMCDTransmissionMode) = SourceDescription.Builder(
        TypedSource.Builder(web("manifest.mpd")).type(SourceType.DASH).cmcdTransmissionMode(cmcd).build()).build()

    @Test
    fun metricsReportBytesFramesAndBandwidthOfPlayback() {
        player.setCustomSurface(Surface(SurfaceTexture(0)), 64, 48)
        // Each response body takes 50 ms, as on a network: media3's bandwidth meter only samples transfers that take
        // time, and Robolectric's clock moves while the main looper runs.
        player.network.addHTTPInterceptor(object : HTTPInterceptor {
            override suspend fun onResponse(response: InterceptableHTTPResponse) = response.onBody(object : BodyInterceptor {
                override suspend fun onBody(body: ByteArray): ByteArray = body.also { delay(50) }
            })
        })
        playToEnd(dash(CMCDTransmissionMode.DISABLED))
        val metrics = player.metrics
        val served = server.requests.sumOf { File(media, it.path).length() }
        assertTrue(metrics.totalBytesLoaded.toString(), metrics.totalBytesLoaded in 1..served)
        // Two seconds at ten frames a second, each rendered or dropped.
        assertTrue(metrics.totalVideoFrames > 0)
        assertEquals(20, metrics.totalVideoFrames + metrics.droppedVideoFrames)
        assertTrue(metrics.currentBandwidthEstimate > 0)

        // A new source starts counting again.
        player.source = null
        assertEquals(0, player.metrics.totalBytesLoaded)
        assertEquals(0, player.metrics.totalVideoFrames)
    }

    /** A new player, so that no load of the previous source is counted with the next one's. */
    private fun nextPlayer() {
        player.stop()
        view = ValsaFenView(activity, config()).also { activity.setContentView(it) }
        player = view.player
        server.requests.clear()
    }

    private fun cmcdHeaders() = server.requests.filter { it.path.endsWith(".m4s") }.map { r ->
        r.headers.filterKeys { it.startsWith("Cmcd", true) }.mapValues { it.value.single() }
    }

    @Test
    fun cmcdAddsItsKeysToRequestsAsHeadersOrQueryArguments() {
        playToEnd(dash(CMCDTransmissionMode.DISABLED))
        assertTrue(cmcdHeaders().all { it.isEmpty() })

        nextPlayer()
        playToEnd(dash(CMCDTransmissionMode.HTTP_HEADER))
        assertTrue(cmcdHeaders().isNotEmpty())
        for (headers in cmcdHeaders()) {
            assertTrue(headers.toString(), headers["Cmcd-object"]!!.contains("ot=") && headers["Cmcd-session"]!!.contains("sid="))
        }

        nextPlayer()
        val urls = CopyOnWriteArrayList<String>()
        player.network.addHTTPInterceptor(object : HTTPInterceptor {
            override suspend fun onRequest(request: InterceptableHTTPRequest) { urls.add(request.url.toString()) }
        })
        playToEnd(dash(CMCDTransmissionMode.QUERY_ARGUMENT))
        val segments = urls.filter { it.contains(".m4s") }
        assertTrue(segments.isNotEmpty() && segments.all { it.contains("CMCD=") })
        assertTrue(cmcdHeaders().all { it.isEmpty() })
    }

    @Test
    fun analyticsReporterSendsImpressionsWhereTheLicenceAsksForThem() = AnalyticsServer().use { analytics ->
        fun playing(player: Player) {
            val playing = mutableListOf<Any>()
            player.addEventListener(PlayerEventTypes.PLAYING) { playing.add(it) }
            player.isAutoplay = true
            player.source = source(file("clip.mp4"))
            assertTrue(settle { playing.isNotEmpty() })
        }
        // The default licence asks for no impressions.
        playing(player)
        settle(1000) { false }
        assertEquals(listOf<String>(), analytics.reports)

        // Behind a licence that asks for them: the licence data that the SDK holds after the licence server's answer.
        val licensed = ValsaFenView(activity, config()).player as PlayerImpl
        settle(500) { false }
        val handler = licensed.licenseHandler
        (handler.javaClass.getDeclaredField("licenseHolder").apply { isAccessible = true }.get(handler) as LicenseHolder)
            .license = LicenseData("a-key", listOf("media-host.example"), Long.MAX_VALUE, System.currentTimeMillis(),
                "a-customer", listOf("android"), true, listOf())
        playing(licensed)
        assertTrue(settle { analytics.reports.isNotEmpty() })
        // The report: time, session, licence key, version, impression, type, then its one event: the new impression
        // (sequence number 0, type 1, time, source).
        val report = JSONArray(analytics.reports.single())
        val event = report.getJSONArray(6).getJSONArray(0)
        assertEquals(listOf(0, 1), listOf(event.getInt(0), event.getInt(1)))
        assertEquals(file("clip.mp4"), event.getString(3))
    }
}
