package com.valsafen.android.api

import com.valsafen.android.api.settings.DecoderType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the application's players share, from ValsaFenGlobal.getSharedInstance: settings, cache and logger. */
@RunWith(RobolectricTestRunner::class)
class GlobalSettingsTest : PlayerTestBase() {

    @Test
    fun sharedInstanceIsTheApplicationsAndNamesTheDevicesDecoders() {
        val global = ValsaFenGlobal.getSharedInstance(activity)
        assertSame(global, ValsaFenGlobal.getSharedInstance(activity.application))
        assertSame(global.cache, ValsaFenGlobal.getSharedInstance(view.context).cache)
        assertSame(global.logger, ValsaFenGlobal.getSharedInstance(view.context).logger)

        val settings = global.playbackSettings
        assertEquals("stand-in.video/avc", settings.getDecoderName(DecoderType.VIDEO, "video/avc", false))
        // No secure decoder and no decoder at all for a format the device lacks.
        assertNull(settings.getDecoderName(DecoderType.VIDEO, "video/avc", true))
        assertNull(settings.getDecoderName(DecoderType.VIDEO, "video/hevc", false))
    }
}
