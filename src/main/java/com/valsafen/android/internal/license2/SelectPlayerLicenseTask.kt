/*
 * Asks the selector for a player license and stores it in the shared holder before returning it.
 * If selection throws, the holder keeps its previous value.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.internal.license.SelectLicenseTask

internal class SelectPlayerLicenseTask(private val licenseHolder: LicenseHolder, private val licenseSelector: LicenseSelector) : SelectLicenseTask {

    override suspend fun selectLicense(): LicenseData {
        return licenseSelector.selectPlayerLicense().also { selectedLicense ->
            licenseHolder.license = selectedLicense
        }
    }

}
