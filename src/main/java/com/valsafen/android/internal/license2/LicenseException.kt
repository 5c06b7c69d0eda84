/*
 * Exception that carries a license ErrorCode, a fixed message and, when one exists, the license
 * involved. buildFromErrorCode gives three codes their own message and maps every other code,
 * including the LICENSE_ERROR used by LicenseData.createFromEncoded, to the generic
 * invalid-license message. DECODE_ERROR is passed only by direct construction.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException

internal class LicenseException(
    errorCode: ErrorCode,
    reason: String,
    val license: LicenseData?,
) : ValsaFenException(errorCode, reason) {
    companion object {
        const val INVALID_LICENSE_ERROR = "The license for this player is invalid."
        const val DECODE_ERROR = "The provided license could not be decoded correctly."
        const val EXPIRED_LICENSE_ERROR = "The usage license for this video player has expired."
        const val INVALID_SOURCE_ERROR =
            "The provided video source is incompatible with the license for this player."
        const val INVALID_LICENSE_FEATURE_ERROR =
            "The current feature is incompatible with the license for this player."

        fun buildFromErrorCode(errorCode: ErrorCode, license: LicenseData?): LicenseException {
            return when(errorCode) {
                ErrorCode.LICENSE_INVALID_SOURCE -> LicenseException(errorCode,
                    INVALID_SOURCE_ERROR,
                    license)
                ErrorCode.LICENSE_EXPIRED -> LicenseException(errorCode,
                    EXPIRED_LICENSE_ERROR,
                    license)
                ErrorCode.LICENSE_INVALID_FEATURE -> LicenseException(errorCode,
                    INVALID_LICENSE_FEATURE_ERROR,
                    license)
                else -> LicenseException(errorCode, INVALID_LICENSE_ERROR, license)
            }
        }
    }
}
