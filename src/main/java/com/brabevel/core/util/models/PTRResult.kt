/*
 * Holds either a success value or a PTRBaseError failure, so callers can inspect, transform or
 * chain results without exceptions; onSuccess and onFailure return the same instance, so calls can
 * be chained.
 */
package com.brabevel.core.util.models

sealed class PTRResult<out T> {
    data class Success<out T>(val value: T) : PTRResult<T>()
    /**
     * A failure carries only an error, so T stays free and a failure can be typed as any result.
     */
    data class Failure<out T>(val error: PTRBaseError) : PTRResult<T>()

    fun isSuccess(): Boolean = this is Success
    fun isFailure(): Boolean = this is Failure

    fun getOrNull(): T? = when (this) {
        is Success -> this.value
        is Failure -> null
    }

    fun errorOrNull(): PTRBaseError? = when (this) {
        is Success -> null
        is Failure -> this.error
    }

    fun <R> fold(onSuccess: (T) -> R, onFailure: (PTRBaseError) -> R): R = when (this) {
        is Success -> onSuccess(this.value)
        is Failure -> onFailure(this.error)
    }

    fun onSuccess(action: (T) -> Unit): PTRResult<T> {
        if (this is Success) action(this.value)
        return this
    }

    fun onFailure(action: (PTRBaseError) -> Unit): PTRResult<T> {
        if (this is Failure) action(this.error)
        return this
    }

    /**
     * Runs transform only on success; a failure is rebuilt with the same error under the new type.
     */
    inline fun <R> map(transform: (T) -> R): PTRResult<R> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> Failure(error)
    }

    /**
     * On failure the fallback receives the error, so getOrElse { 0 } on a Failure yields 0.
     */
    fun getOrElse(defaultValue: (PTRBaseError) -> @UnsafeVariance T): T  = when (this) {
        is Success -> this.value
        is Failure -> defaultValue(this.error)
    }

    companion object {
        /**
         * Returns an instance that encapsulates the given [value] as successful value.
         */
        inline fun <T> success(value: T): PTRResult<T> = Success(value)

        /**
         * Returns an instance that encapsulates the given [PTRBaseError] as failure.
         */
        inline fun <T> failure(error: PTRBaseError): PTRResult<T> = Failure(error)

    }
}
