/*
 * Builds views without PlayerTestBase, each in a fresh Robolectric activity. The tests check the
 * layout containers, which content-player factory the registry picks for each source type and
 * pipeline, and licence errors. This settle idles the main looper and returns nothing, so each
 * test asserts after calling it. With the default config, a local file gives no LICENSE error and
 * an http source on another host gives LICENSE_INVALID_SOURCE; a licence server that refuses
 * yields LICENSE_ERROR.
 */
package com.valsafen.android.api

import android.app.Activity
import android.os.Looper
import com.valsafen.android.R
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.PlaybackPipeline
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.contentplayer.BridgedContentPlayer
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.contentplayer.ProgressivePlayer
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import host.valsafen.LicenseServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A player view made in an activity: its containers and player, the default licence on the
 * sources it is given, and a licence server's refusal.
 */
@RunWith(RobolectricTestRunner::class)
class ValsaFenViewTest {

    private fun source(src: String, type: SourceType, pipeline: PlaybackPipeline? = null) =
        SourceDescription.Builder(TypedSource.Builder(src).type(type).apply {
            if (pipeline != null) playbackPipeline(pipeline)
        }.build()).build()

    private fun view(config: ValsaFenConfig): ValsaFenView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return ValsaFenView(activity, config).also { activity.setContentView(it) }
    }

    /**
     * Attached right after the view is built, before any source, so no error code is missed.
     */
    private fun errorsOf(player: PlayerImpl) = mutableListOf<ErrorCode>().also { errors ->
        player.addEventListener(PlayerEventTypes.ERROR) { errors.add(it.errorObject.code) }
    }

    /**
     * Sleeps and then runs every task that is due, at least once even if until already holds. It
     * stops after 10 seconds without failing.
     */
    private fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!until() && System.currentTimeMillis() < end)
    }

    @Test
    fun viewBuildsPlayerAndDefaultLicenceRefusesForeignWebSource() {
        val view = view(ValsaFenConfig.Builder().build())

        for (id in listOf(R.id.theo_player_container, R.id.theo_content_player_container, R.id.theo_cast_container,
                R.id.theo_ads_container, R.id.theo_theoads_container, R.id.theo_ui_container)) {
            assertNotNull(view.findViewById(id))
        }
        val player = view.player as PlayerImpl
        val registry = player.contentPlayerRegistry
        // HLS on the default pipeline goes to the Media3 factory. With LEGACY, DASH goes to the
        // bridged player and MP4 to the progressive one.
        assertEquals(Media3ContentPlayer.Media3PlayerFactory,
            registry.getSupportedFactory(source("https://cdn.example/a.m3u8", SourceType.HLS)))
        assertEquals(BridgedContentPlayer.PlayerFactory,
            registry.getSupportedFactory(source("https://cdn.example/a.mpd", SourceType.DASH, PlaybackPipeline.LEGACY)))
        assertEquals(ProgressivePlayer.ProgressivePlayerFactory,
            registry.getSupportedFactory(source("https://cdn.example/a.mp4", SourceType.MP4, PlaybackPipeline.LEGACY)))

        val errors = errorsOf(player)

        // A file URL is not a web source, so the licence check must not raise a LICENSE error for
        // it.
        player.source = source("file:///sdcard/Movies/clip.mp4", SourceType.MP4)
        settle { player.source != null }
        // Only licence codes are checked; any other error for this file is not asserted on.
        assertTrue(errors.none { it.name.startsWith("LICENSE") })

        // A scheme in upper case is a web source all the same.
        for (scheme in listOf("http", "HTTP")) {
            // Cleared so each scheme's result stands on its own.
            errors.clear()
            player.source = source("$scheme://cdn.other.example/clip.mp4", SourceType.MP4)
            settle { ErrorCode.LICENSE_INVALID_SOURCE in errors }
            assertTrue(scheme + errors, ErrorCode.LICENSE_INVALID_SOURCE in errors)
        }
    }

    @Test
    fun licenceServerThatRefusesInvalidatesThePlayer() {
        LicenseServer().use { server ->
            val player = view(ValsaFenConfig.Builder().licenseUrl(server.url).build()).player as PlayerImpl
            val errors = errorsOf(player)

            settle { ErrorCode.LICENSE_ERROR in errors }
            // Exactly one request, to /license, reached the server, and no source was ever set.
            assertEquals(listOf("/license"), server.requests)
            assertEquals(ErrorCode.LICENSE_ERROR, errors.last())
        }
    }
}
