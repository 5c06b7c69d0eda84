package com.valsafen.android.api.contentprotection

/**
 * Takes part in the certificate and licence exchanges of a DRM key system: each step may change
 * the request, answer it or fail. By default a request is sent as it is and a response is used
 * as it came.
 */
abstract class ContentProtectionIntegration {
    open fun onCertificateRequest(request: Request, callback: CertificateRequestCallback) {
        callback.request(request)
    }

    open fun onCertificateResponse(response: Response, callback: CertificateResponseCallback) {
        callback.respond(response.body)
    }

    open fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        callback.request(request)
    }

    open fun onLicenseResponse(response: Response, callback: LicenseResponseCallback) {
        callback.respond(response.body)
    }
}
