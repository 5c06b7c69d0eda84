/*
 * Checks what the SDK's licence lets a player do. Under the default licence, a local file and a
 * web source both play, while a HESP source fails with an invalid-feature error. A config carrying
 * a licence token fails with a licence error, and the player then keeps no source. A second player
 * whose held licence data is replaced by reflection with data listing HESP loads the same HESP
 * source with no licence error.
 */
package com.valsafen.android.api

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.license2.LicenseData
import com.valsafen.android.internal.license2.LicenseFeature
import com.valsafen.android.internal.license2.LicenseHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player's licence: the default licence's sources, a licence key in the config and the licensed features. */
@RunWith(RobolectricTestRunner::class)
class LicenseTest : PlayerTestBase() {

    /**
     * Records the base player's errors from the moment of the call, so each test calls it before
     * it sets a source.
     */
    private fun errors() = record(PlayerEventTypes.ERROR)

    @Test
    fun defaultLicencePlaysALocalFileAndASourceOnItsDomain() {
        val errors = errors()
        val playing = record(PlayerEventTypes.PLAYING)
        player.isAutoplay = true
        player.source = source(file("clip.mp4"))
        // Each source is awaited until its own PLAYING event, counted across both sources, or
        // until any error.
        settle { playing.size == 1 || errors.isNotEmpty() }
        player.source = source(web("clip.mp4"))
        settle { playing.size == 2 || errors.isNotEmpty() }

        assertEquals(errors.map { it.errorObject.code }.toString(), 2, playing.size)
        // Only /clip.mp4 was fetched from the server; the local file made no server request.
        assertEquals(listOf("/clip.mp4"), server.requests.map { it.path }.distinct())
    }

    @Test
    fun licenceKeyInConfigIsRefusedAndThePlayerTakesNoSource() {
        // Built with a licence token in its config, unlike the base player.
        val keyed = ValsaFenView(activity, ValsaFenConfig.Builder().autoIntegrations(false).license("a-licence-token").build())
        val errors = mutableListOf<ErrorCode>()
        keyed.player.addEventListener(PlayerEventTypes.ERROR) { errors.add(it.errorObject.code) }
        // The licence check runs after construction without any source; the last error it reports
        // must be the licence error.
        settle { ErrorCode.LICENSE_ERROR in errors }
        assertEquals(ErrorCode.LICENSE_ERROR, errors.last())

        keyed.player.source = source(file("clip.mp4"))
        // A fixed wait, since nothing is expected to happen: the source is refused and stays null.
        settle(500) { false }
        assertNull(keyed.player.source)
    }

    @Test
    fun hespIsRefusedUnderTheDefaultLicenceAndPassesBehindALicenceWithTheFeature() {
        val errors = errors()
        player.source = source(file("live.hesp"), SourceType.HESP)
        settle { errors.any { it.errorObject.code == ErrorCode.LICENSE_INVALID_FEATURE } }
        assertEquals(ErrorCode.LICENSE_INVALID_FEATURE, errors.last().errorObject.code)

        // A second player on the base config, whose licence data is replaced below.
        val licensed = ValsaFenView(activity, config()).player as PlayerImpl
        val licensedErrors = mutableListOf<ErrorCode>()
        licensed.addEventListener(PlayerEventTypes.ERROR) { licensedErrors.add(it.errorObject.code) }
        // Waited out first so that the data set below comes after the licence handler has settled.
        settle(500) { false }
        // The licence data that the SDK holds after the licence server answered with HESP licensed.
        val handler = licensed.licenseHandler
        (handler.javaClass.getDeclaredField("licenseHolder").apply { isAccessible = true }.get(handler) as LicenseHolder)
            .license = LicenseData("a-key", listOf("media-host.example"), Long.MAX_VALUE, System.currentTimeMillis(),
                "a-customer", listOf("android"), false, listOf(LicenseFeature.HESP.id))
        // The same HESP source; the one-second wait gives any licence error time to show before
        // checking that no error name starts with LICENSE.
        licensed.source = source(file("live.hesp"), SourceType.HESP)
        settle(1000) { false }
        assertTrue(licensedErrors.toString(), licensedErrors.none { it.name.startsWith("LICENSE") })
    }
}
