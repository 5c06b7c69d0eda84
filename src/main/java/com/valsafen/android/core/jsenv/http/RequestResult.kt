/*
 * Outcome of one request, passed to onComplete; any body is read afterwards through
 * bodyStreamReaderThread.
 */
package com.valsafen.android.core.jsenv.http

class RequestResult(val requestId: String) {
    var url: String? = null
    var statusCode = 0
    var statusText: String? = null
    /**
     * Flat name/value pairs, as built in the data URL path.
     */
    var headers: Array<String> = arrayOf<String>()
    var errorType = ErrorType.UNKNOWN
    var error: Exception? = null

    @Volatile
    var bodyStreamReaderThread: HttpStreamReaderThread? = null
}
