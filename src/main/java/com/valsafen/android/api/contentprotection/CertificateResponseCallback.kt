package com.valsafen.android.api.contentprotection

/**
 * Answers a certificate response: hand on the certificate, or fail.
 */
interface CertificateResponseCallback {
    fun respond(license: ByteArray)

    fun error(exception: Throwable)
}
