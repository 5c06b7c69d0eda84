package com.valsafen.android.api

import android.app.Activity
import android.os.Looper
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.license2.LicenseData
import com.valsafen.android.internal.license2.LicenseFeature
import com.valsafen.android.internal.license2.LicenseHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The player's licence: the config's licence, the default licence's sources and the licensed features. */
@RunWith(RobolectricTestRunner::class)
class LicenseTest {

    private fun player(config: ValsaFenConfig.Builder): Pair<PlayerImpl, MutableList<ErrorCode>> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ValsaFenView(activity, config.autoIntegrations(false).build())
        activity.setContentView(view)
        val errors = mutableListOf<ErrorCode>()
        view.player.addEventListener(PlayerEventTypes.ERROR) { errors.add(it.errorObject.code) }
        return view.player as PlayerImpl to errors
    }

    private fun settle(millis: Long = 5000, until: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!until() && System.currentTimeMillis() < end)
    }

    private fun source(src: String, type: SourceType) =
        SourceDescription.Builder(TypedSource.Builder(src).type(type).build()).build()

    @Test
    fun licenceKeyInConfigIsRefusedAndThePlayerTakesNoSource() {
        val (player, errors) = player(ValsaFenConfig.Builder().license("a-licence-token"))
        settle { ErrorCode.LICENSE_ERROR in errors }
        assertEquals(ErrorCode.LICENSE_ERROR, errors.last())

        player.source = source("file:///sdcard/Movies/clip.mp4", SourceType.MP4)
        settle(500) { false }
        assertNull(player.source)
    }

    @Test
    fun hespIsRefusedUnderTheDefaultLicenceAndPlaysBehindALicenceWithTheFeature() {
        val (player, errors) = player(ValsaFenConfig.Builder())
        player.source = source("file:///sdcard/Movies/live.hesp", SourceType.HESP)
        settle { ErrorCode.LICENSE_INVALID_FEATURE in errors }
        assertEquals(ErrorCode.LICENSE_INVALID_FEATURE, errors.last())

        val (licensed, licensedErrors) = player(ValsaFenConfig.Builder())
        settle(500) { false }
        // The licence data that the SDK holds after the licence server answered with HESP licensed.
        val handler = licensed.licenseHandler
        (handler.javaClass.getDeclaredField("licenseHolder").apply { isAccessible = true }.get(handler) as LicenseHolder)
            .license = LicenseData("a-key", listOf("media-host.example"), Long.MAX_VALUE, System.currentTimeMillis(),
                "a-customer", listOf("android"), false, listOf(LicenseFeature.HESP.id))
        licensed.source = source("file:///sdcard/Movies/live.hesp", SourceType.HESP)
        settle(1000) { false }
        assertFalse(licensedErrors.toString(), licensedErrors.any { it.name.startsWith("LICENSE") })
    }
}
