/*
 * Plays a Widevine-protected DASH source against a local licence server that holds one key for one
 * key id and accepts only the token "good", under plain, DRMtoday and app-registered
 * configurations. play() starts recording content protection success, errors and PLAYING before it
 * sets the source, then waits until both success and playing have arrived or an error has. It
 * reports success only if the shadowed MediaDrm received the expected key for the key id.
 * assertLicensed then requires exactly one licence request at the server, with the key id in its
 * body. Two further tests cover Vudrm's request body and a refused licence.
 */
package com.valsafen.android.api

import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.KeySystemConfiguration
import com.valsafen.android.api.source.drm.preintegration.DRMTodayConfiguration
import com.valsafen.android.api.source.drm.preintegration.VudrmDRMConfiguration
import com.valsafen.android.internal.drm3.VudrmIntegration
import host.drm.ShadowMediaDrm
import host.drm.WidevineLicenseServer
import host.web.MediaServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A Widevine DASH source's licence request goes through the
 * SDK's network to the licence server stand-in, plainly, through DRMtoday's pre-integration or through an integration
 * an app registers; the licence reaches the device's DRM session and the content plays; a refusal is a content
 * protection error.
 */
@RunWith(RobolectricTestRunner::class)
class DrmTest : PlayerTestBase() {
    /**
     * Key id and key, each given as hex; play() succeeds only if some DRM session ends up holding
     * this key for this id.
     */
    private val kid = "0123456789abcdef0123456789abcdef"
    private val key = "00112233445566778899aabbccddeeff"
    /**
     * Created per test instance, so every test starts with an empty request list; it is closed
     * after each test.
     */
    private val licenceServer = WidevineLicenseServer(MediaServer.HOST, mapOf(kid to key), "good")

    /** Robolectric runs no resetter of the shadows listed in robolectric.properties: the sessions of earlier tests go here. */
    @Before
    fun forgetSessions() = ShadowMediaDrm.reset()

    @After
    fun stopLicenceServer() = licenceServer.close()

    /**
     * The settle result is ignored; the outcome is judged from the recorded lists instead.
     */
    private fun play(drm: DRMConfiguration): Boolean {
        val success = record(PlayerEventTypes.CONTENTPROTECTIONSUCCESS)
        val errors = record(PlayerEventTypes.CONTENTPROTECTIONERROR)
        val playing = record(PlayerEventTypes.PLAYING)
        player.isAutoplay = true
        player.source = SourceDescription.Builder(TypedSource.Builder(web("drm.mpd")).type(SourceType.DASH).drm(drm).build()).build()
        settle { (success.isNotEmpty() && playing.isNotEmpty()) || errors.isNotEmpty() }
        // Fails only if both an error and a success arrived, printing up to 1500 characters of
        // each cause's stack trace; an error alone makes play return false, which the refusal test
        // relies on.
        assertTrue(errors.map { it.errorObject.cause!!.stackTraceToString().take(1500) }.toString(), errors.isEmpty() || success.isEmpty())
        // Events alone are not enough: a DRM session must also hold key under kid, which shows the
        // licence reached the device's DRM.
        return success.isNotEmpty() && playing.isNotEmpty() && ShadowMediaDrm.sessionKeys.values.any { it[kid] == key }
    }

    private fun assertLicensed(drm: DRMConfiguration) {
        assertTrue(play(drm))
        // Element 2 of the single recorded request is read as the body bytes; its JSON must list
        // the one key id the player asked for.
        assertEquals("""{"kids":["$kid"]}""", String(licenceServer.requests.single()[2] as ByteArray))
    }

    /**
     * The token travels as a plain header straight to the widevine path, with no integration in
     * between.
     */
    @Test
    fun plainWidevine() = assertLicensed(DRMConfiguration(widevine = KeySystemConfiguration(licenceServer.url("widevine"),
        headers = mapOf("x-dt-auth-token" to "good"))))

    /**
     * The token is given only to the DRMtoday configuration, which must send it and unwrap the
     * proxy's answer before the key can reach the session.
     */
    @Test
    fun drmTodayPreIntegrationSendsTokenAndUnwrapsLicence() =
        assertLicensed(DRMTodayConfiguration(token = "good", widevine = KeySystemConfiguration(licenceServer.url("license-proxy-widevine/cenc/"))))

    @Test
    fun registeredIntegrationBuildsTheRequest() {
        // The factory receives the source's DRM configuration; the integration rewrites the URL
        // and header, then passes the request on through callback.request.
        ValsaFenGlobal.getSharedInstance(activity).registerContentProtectionIntegration("test", KeySystemId.WIDEVINE) { configuration ->
            object : ContentProtectionIntegration() {
                override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
                    request.url = licenceServer.url("widevine")
                    request.headers["x-dt-auth-token"] = configuration.integrationParameters["token"] as String
                    callback.request(request)
                }
            }
        }
        // Hosts under .invalid never resolve, so a licence can only arrive if the integration's
        // URL replaced this one.
        assertLicensed(DRMConfiguration(customIntegrationId = "test", integrationParameters = mapOf("token" to "good"),
            widevine = KeySystemConfiguration("https://licence.invalid/")))
    }

    @Test
    fun vudrmSendsTheChallengeAsByteValues() {
        // The byte -1 must come out as 255, because the challenge is sent as unsigned values in a
        // JSON array under drm_info.
        val request = Request("").apply { body = byteArrayOf(1, -1) }
        val sent = VudrmIntegration(VudrmDRMConfiguration(token = "good"), "https://licence.invalid/").buildLicenseBody(request)
        assertEquals("[1,255]", JSONObject(String(sent.body!!)).getJSONArray("drm_info").toString())
    }

    @Test
    fun refusedLicenceIsAContentProtectionError() {
        val errors = record(PlayerEventTypes.CONTENTPROTECTIONERROR)
        // Token "bad" makes the server refuse the request, so play returns false.
        assertTrue(!play(DRMTodayConfiguration(token = "bad", widevine = KeySystemConfiguration(licenceServer.url("license-proxy-widevine/cenc/")))))
        assertEquals(ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR, errors.first().errorObject.code)
        // The server's HTTP status, 403, is carried in the error message.
        assertTrue(errors.first().errorObject.message!!.contains("403"))
        // No session holds any key for kid after the refusal.
        assertTrue(ShadowMediaDrm.sessionKeys.values.none { it.containsKey(kid) })
    }
}
