/*
 * Declares a suspending operation that yields LicenseData or throws LicenseException.
 */
package com.valsafen.android.internal.license

import com.valsafen.android.internal.license2.LicenseData
import com.valsafen.android.internal.license2.LicenseException

internal interface SelectLicenseTask {
    @Throws(LicenseException::class)
    suspend fun selectLicense(): LicenseData
}
