package com.valsafen.android.api.error

/**
 * An error of the player: its [code] and a message, with the throwable that caused it if any.
 */
open class ValsaFenException @JvmOverloads constructor(
    val code: ErrorCode,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
