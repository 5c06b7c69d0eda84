package com.valsafen.android.api.util

import kotlinx.coroutines.CompletableDeferred

/**
 * Creates a bridge between Kotlin's async/await and Java's callback API.
 */
fun <T> deferredToCallback(deferred: CompletableDeferred<T>): JavaCallback<T> {
    // Only the first callback to fire settles the deferred; later complete or
    // completeExceptionally calls return false and change nothing.
    return object : JavaCallback<T> {
        override fun onError(exception: Throwable) {
            deferred.completeExceptionally(exception)
        }

        override fun onSuccess(value: T) {
            deferred.complete(value)
        }
    }
}
