package com.valsafen.android.api.contentprotection

/**
 * Answers a licence request: send it (changed or not), answer it with a licence, or fail.
 */
interface LicenseRequestCallback {
    fun request(request: Request)

    fun respond(license: ByteArray)

    fun error(exception: Throwable)
}
