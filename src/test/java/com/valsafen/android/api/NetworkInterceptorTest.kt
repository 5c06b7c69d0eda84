/*
 * Plays an HLS web source through one HTTPInterceptor registered on player.network, which records
 * each request's path and RequestType and each response's path and status. Before sending, the
 * interceptor rewrites the manifest URL and adds a header; it also reads the master manifest's
 * body as it arrives. Once the player reaches PLAYING or ERROR, the test compares these records
 * with what the local MediaServer actually received.
 */
package com.valsafen.android.api

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.network.http.BodyInterceptor
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.network.http.InterceptableHTTPResponse
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.source.SourceType
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HTTP interceptors added through player.network see and change a web source's requests. */
@RunWith(RobolectricTestRunner::class)
class NetworkInterceptorTest : PlayerTestBase() {

    @Test
    fun interceptorsSeeAndChangeManifestAndSegmentRequests() {
        // Copy-on-write lists, so the suspend callbacks can append while the test thread iterates
        // over them.
        val requests = java.util.concurrent.CopyOnWriteArrayList<Pair<String, RequestType>>()
        val responses = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Int>>()
        var manifestBody = ""
        player.network.addHTTPInterceptor(object : HTTPInterceptor {
            override suspend fun onRequest(request: InterceptableHTTPRequest) {
                requests.add(request.url.path to request.type)
                // The source names a manifest the server does not have; the interceptor points it at the real one.
                if (request.url.path == "/renamed.m3u8") request.url = URL(request.url, "master.m3u8")
                // Added to every request, so the server-side check below can require the header on
                // all of them, segments included.
                request.headers = request.headers + ("X-Test" to "intercepted")
            }

            override suspend fun onResponse(response: InterceptableHTTPResponse) {
                responses.add(response.url.path to response.status)
                // Only the rewritten master manifest's body is captured, and the body interceptor
                // returns the bytes unchanged, so playback is unaffected.
                if (response.url.path == "/master.m3u8") response.onBody(object : BodyInterceptor {
                    override suspend fun onBody(body: ByteArray): ByteArray = body.also { manifestBody = String(it) }
                })
            }
        })
        val playing = record(PlayerEventTypes.PLAYING)
        val errors = record(PlayerEventTypes.ERROR)
        player.isAutoplay = true
        player.source = source(web("renamed.m3u8"), SourceType.HLS)
        // settle returns false at its 10-second timeout, so a stall fails here and not in a later,
        // less clear assertion.
        assertTrue(settle { playing.isNotEmpty() || errors.isNotEmpty() })
        assertTrue(errors.isEmpty())
        assertEquals(RequestType.MANIFEST, requests.first().second)
        assertTrue(requests.any { it.second == RequestType.SEGMENT && it.first.endsWith(".m4s") })
        assertTrue(manifestBody.startsWith("#EXTM3U"))
        // Shows the rewrite happened before sending, because the server never saw the name the
        // source gave.
        assertTrue(server.requests.none { it.path == "/renamed.m3u8" })
        assertTrue(server.requests.all { it.headers["X-Test"]?.firstOrNull() == "intercepted" })
        assertTrue(responses.contains("/master.m3u8" to 200))
    }
}
