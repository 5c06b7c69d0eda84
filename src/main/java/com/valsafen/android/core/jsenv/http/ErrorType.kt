/*
 * Sorts request failures into the kinds reported through stream error callbacks.
 */
package com.valsafen.android.core.jsenv.http

import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

enum class ErrorType {
    ABORT, TIMEOUT, UNKNOWN;

    companion object {
        /**
         * CancellationException, which includes coroutine cancellation, maps to ABORT.
         * SocketTimeoutException maps to TIMEOUT, and every other exception maps to UNKNOWN.
         */
        fun fromException(e: Exception): ErrorType {
            return when (e) {
                is CancellationException -> {
                    ABORT
                }

                is SocketTimeoutException -> {
                    TIMEOUT
                }

                else -> {
                    UNKNOWN
                }
            }
        }
    }
}
