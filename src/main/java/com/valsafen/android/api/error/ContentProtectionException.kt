/*
 * Carries a DRM error's code and message, plus optional details of the licence exchange: URL, HTTP
 * status, a status name, the response data and a system code.
 */
package com.valsafen.android.api.error

/**
 * A content protection (DRM) error: its code and message, and what the licence server answered,
 * where one did.
 */
class ContentProtectionException : ValsaFenException {
    val url: String?
    val statusCode: Int?
    val contentProtectionStatusName: String?
    val responseData: String?
    val systemCode: Int?

    constructor(
        code: ErrorCode,
        message: String,
        url: String?,
        statusCode: Int?,
        contentProtectionStatusName: String?,
        responseData: String?,
        systemCode: Int?,
    ) : super(code, message) {
        this.url = url
        this.statusCode = statusCode
        this.contentProtectionStatusName = contentProtectionStatusName
        this.responseData = responseData
        this.systemCode = systemCode
    }

    /**
     * Builds the error from a cause alone, so every exchange detail is null and readers must
     * handle null fields.
     */
    constructor(code: ErrorCode, message: String, cause: Throwable?) : super(code, message, cause) {
        url = null
        statusCode = null
        contentProtectionStatusName = null
        responseData = null
        systemCode = null
    }
}
