/*
 * Lets callback-style code implement HTTPInterceptor: each suspend hook wraps a
 * CompletableDeferred of Void in a JavaCallback, hands it to the matching async method, and
 * returns only once the callback has completed it.
 */
package com.valsafen.android.api.network.http

import com.valsafen.android.api.util.JavaCallback
import com.valsafen.android.api.util.deferredToCallback
import kotlinx.coroutines.CompletableDeferred

interface JavaHTTPInterceptor: HTTPInterceptor {
    fun onRequestAsync(request: InterceptableHTTPRequest, callback: JavaCallback<Void>)
    fun onResponseAsync(response: InterceptableHTTPResponse, callback: JavaCallback<Void>)

    override suspend fun onRequest(request: InterceptableHTTPRequest) {
        val deferred = CompletableDeferred<Void>()
        onRequestAsync(request, deferredToCallback(deferred))
        // Only completion matters here; the Void result is discarded, and a callback that never
        // fires leaves onRequest suspended.
        deferred.await()
    }

    override suspend fun onResponse(response: InterceptableHTTPResponse) {
        val deferred = CompletableDeferred<Void>()
        onResponseAsync(response, deferredToCallback(deferred))
        deferred.await()
    }
}
