package com.valsafen.android.api.settings

/**
 * The kind of decoder.
 */
enum class DecoderType {
    VIDEO,
}
