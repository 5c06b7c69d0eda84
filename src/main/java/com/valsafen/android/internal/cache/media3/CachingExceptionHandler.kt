/*
 * Converts exceptions that escape caching coroutines into CachingTaskError values and reports them
 * to the cacher's events listener on the main dispatcher; when no listener is set, the error is
 * dropped.
 */
package com.valsafen.android.internal.cache.media3

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.error.ErrorCode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class CachingExceptionHandler(
    errorHandler: CoroutineExceptionHandler.Key,
    private val cacher: ExoSourceCacher,
) : AbstractCoroutineContextElement(errorHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Task errors pass through unchanged; any other exception is wrapped as
        // CACHE_SOURCE_ERROR, with the original kept as the cause.
        val cachingError =
            exception as? CachingTaskError ?: CachingTaskError(
                ErrorCode.CACHE_SOURCE_ERROR,
                exception.message ?: "An error occurred while caching.",
                exception
            )
        // The listener is read at this point, so a listener set afterwards does not receive this
        // error.
        cacher.eventsListener?.let { listener ->
            cacher.scope.launch(Dispatchers.Main) {
                listener.onError(cachingError)
            }
        }
    }
}
