/*
 * Pairs a nullable value with a nullable error; success leaves error null, and failure leaves
 * value null.
 */
package com.valsafen.android.internal.util

data class Result<T>(val value: T?, val error: Throwable?) {

    companion object {
        fun <T> success(value: T?): Result<T> = Result(value, null)

        fun <T> failure(error: Throwable): Result<T> = Result(null, error)
    }
}
