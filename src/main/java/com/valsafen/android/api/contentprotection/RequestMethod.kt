package com.valsafen.android.api.contentprotection

/**
 * The HTTP method of a content protection [Request].
 */
enum class RequestMethod {
    GET, HEAD, POST, PUT
}
