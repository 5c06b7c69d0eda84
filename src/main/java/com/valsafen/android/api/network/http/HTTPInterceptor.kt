/*
 * Offers request and response hooks that default to no-ops, so an implementer overrides only the
 * ones it needs.
 */
package com.valsafen.android.api.network.http

interface HTTPInterceptor {
    suspend fun onRequest(request: InterceptableHTTPRequest) {
        // no-op
    }
    suspend fun onResponse(response: InterceptableHTTPResponse) {
        // no-op
    }
}
