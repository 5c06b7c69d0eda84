package com.valsafen.android.api.source

/**
 * The kind of stream a [TypedSource] points at.
 */
enum class SourceType {
    DASH, HLS, HLSX, HESP, THEOLIVE, MILLICAST, MP4, MP3, AAC, MKV, WAV
}
