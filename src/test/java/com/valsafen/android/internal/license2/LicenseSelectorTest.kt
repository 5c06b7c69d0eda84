package com.valsafen.android.internal.license2

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.jsenv.AppContextHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The player's licence selection as a player without a licence of its own runs it: the default
 * licence lets a local source pass and refuses a web source on a domain it does not name.
 */
@RunWith(RobolectricTestRunner::class)
class LicenseSelectorTest {
    private lateinit var selector: LicenseSelector

    @Before
    fun setUp() {
        AppContextHelper.createInstance(RuntimeEnvironment.getApplication())
        selector = LicenseSelector(ValsaFenConfig.Builder().build())
    }

    private fun source(src: String) = SourceDescription.Builder(
        TypedSource.Builder(src).type(SourceType.MP4).build()
    ).build()

    @Test
    fun defaultLicenseLetsLocalSourcePassAndRefusesForeignWebSource() = runBlocking {
        val license = selector.selectPlayerLicense()

        val local = source("file:///sdcard/Movies/clip.mp4")
        assertSame(license, selector.selectSourceLicense(license, local))

        try {
            selector.selectSourceLicense(license, source("https://cdn.other.example/clip.mp4"))
            fail("a source on an unlicensed domain must be refused")
        } catch (e: LicenseException) {
            assertEquals(ErrorCode.LICENSE_INVALID_SOURCE, e.code)
            assertEquals(LicenseException.INVALID_SOURCE_ERROR, e.message)
        }
    }

    @Test
    fun licenseTokenThatDoesNotDecodeIsRefused() = runBlocking {
        val tokenSelector = LicenseSelector(ValsaFenConfig.Builder().license("not-a-licence").build())
        try {
            tokenSelector.selectPlayerLicense()
            fail("an undecodable licence token must be refused")
        } catch (e: LicenseException) {
            assertEquals(ErrorCode.LICENSE_ERROR, e.code)
        }
    }
}
