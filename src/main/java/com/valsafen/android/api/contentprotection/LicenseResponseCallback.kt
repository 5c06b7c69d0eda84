package com.valsafen.android.api.contentprotection

/**
 * Answers a licence response: hand on the licence, or fail.
 */
interface LicenseResponseCallback {
    fun respond(license: ByteArray)

    fun error(exception: Throwable)
}
