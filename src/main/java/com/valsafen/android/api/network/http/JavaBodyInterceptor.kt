/*
 * Lets callback-style code implement BodyInterceptor: onBody wraps a CompletableDeferred in a
 * JavaCallback, passes it to onBodyAsync, and suspends until the callback completes it with the
 * new body.
 */
package com.valsafen.android.api.network.http

import com.valsafen.android.api.util.JavaCallback
import com.valsafen.android.api.util.deferredToCallback
import kotlinx.coroutines.CompletableDeferred

interface JavaBodyInterceptor: BodyInterceptor {
    fun onBodyAsync(body: ByteArray, callback: JavaCallback<ByteArray>)
    override suspend fun onBody(body: ByteArray): ByteArray {
        val deferred = CompletableDeferred<ByteArray>()
        onBodyAsync(body, deferredToCallback(deferred))
        // If the callback is never invoked, this await never returns.
        return deferred.await()
    }
}
