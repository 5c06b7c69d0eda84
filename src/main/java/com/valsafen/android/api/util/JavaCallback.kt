package com.valsafen.android.api.util

/**
 * The outcome of an asynchronous call, for Java callers: a value or an error.
 */
interface JavaCallback<T> {
    fun onSuccess(value: T)
    fun onError(exception: Throwable)
}
