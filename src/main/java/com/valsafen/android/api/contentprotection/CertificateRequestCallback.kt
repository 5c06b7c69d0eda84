package com.valsafen.android.api.contentprotection

/**
 * Answers a certificate request: send it (changed or not), answer it with a certificate, or fail.
 */
interface CertificateRequestCallback {
    fun request(request: Request)

    fun respond(license: ByteArray)

    fun error(exception: Throwable)
}
