/*
 * Checks a MediaTailor source end to end against a local session server. Setting the source with
 * autoplay sends a session request that carries the source's ads params, and the player then plays
 * the stream that the session names. Pointing the same source at a path the server does not answer
 * as a session ends in a player error with code AD_ERROR, and no second session is recorded.
 */
package com.valsafen.android.api.ads

import com.valsafen.android.api.PlayerTestBase
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.mediatailor.MediaTailorSource
import host.mediatailor.MediaTailorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Server-side ads through MediaTailor: the integration the view loads opens a session and plays the stream it names. */
@RunWith(RobolectricTestRunner::class)
class MediaTailorTest : PlayerTestBase() {
    /**
     * Lazy, so the server is only built on first use in the test, from the base class's media.
     */
    private val tailor by lazy { MediaTailorServer(media) }

    /**
     * Uses a config built with the builder's defaults in place of the base class's config.
     */
    override fun config(): ValsaFenConfig = ValsaFenConfig.Builder().build()

    @After
    fun stopTailor() = tailor.close()

    private fun tailored(url: String) =
        SourceDescription.Builder(MediaTailorSource.Builder(url).adsParams(mapOf("slot" to "pre")).build()).build()

    @Test
    fun sourceGetsItsSessionAndPlaysTheStreamItNames() {
        val playing = record(PlayerEventTypes.PLAYING)
        val errors = record(PlayerEventTypes.ERROR)
        player.isAutoplay = true
        player.source = tailored(tailor.sessionUrl("config", "master.m3u8"))
        assertTrue(settle { playing.isNotEmpty() })
        // The ads param given to the source builder reaches the session request as its "slot"
        // field.
        assertEquals("pre", tailor.sessions.single().getString("slot"))

        player.source = tailored(tailor.sessionUrl("config", "master.m3u8").replace("/session/", "/nothing/"))
        assertTrue(settle { errors.isNotEmpty() })
        assertEquals(ErrorCode.AD_ERROR, errors.single().errorObject.code)
        // Still one session: the failed request on the "/nothing/" path was not counted as a
        // session.
        assertEquals(1, tailor.sessions.size)
    }
}
