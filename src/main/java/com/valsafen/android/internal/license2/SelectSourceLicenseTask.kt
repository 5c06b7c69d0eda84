/*
 * Derives a source license from the held license and an optional source description. It overwrites
 * the holder with the result and returns it, so later readers see it, and a throw leaves the
 * holder unchanged.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.license.SelectLicenseTask

internal class SelectSourceLicenseTask(private val licenseHolder: LicenseHolder,
                                       private val licenseSelector: LicenseSelector,
                                       private val sourceDescription: SourceDescription?) : SelectLicenseTask {

    override suspend fun selectLicense(): LicenseData {
        return licenseSelector.selectSourceLicense(licenseHolder.license, sourceDescription).also { selectedLicense ->
            licenseHolder.license = selectedLicense
        }
    }

}
