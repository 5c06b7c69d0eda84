/*
 * Holds the two ways a license-request callback can complete: a replacement request, or the
 * license bytes.
 */
package com.valsafen.android.internal.drm4

import com.valsafen.android.api.contentprotection.Request

sealed class LicenseResult {

  class RequestResult(
    val request: Request
  ) : LicenseResult()

  class ResponseResult(
    val response: ByteArray
  ) : LicenseResult()

}
