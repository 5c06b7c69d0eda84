package com.valsafen.android.internal.decoding

/**
 * A cue's content could not be decoded.
 */
class CueDecodeException(message: String, cause: Throwable? = null) : Exception(message, cause)
