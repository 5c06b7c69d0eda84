/*
 * Names each kind of stream that a TypedSource can point at and keeps its MIME type. Gson reads
 * and writes each constant by that MIME string rather than by the constant's name.
 */
package com.valsafen.android.api.source

import com.google.gson.annotations.SerializedName

/**
 * The kind of stream a [TypedSource] points at, written in a source's JSON as its MIME type.
 */
enum class SourceType(@get:JvmName("mimeType") val mimeType: String) {
    /**
     * Each SerializedName matches the constant's own mimeType, so a source's JSON and mimeType
     * always agree. HLS and HLSX are two MIME types for HLS streams that stay distinct constants.
     */
    @SerializedName("application/dash+xml") DASH("application/dash+xml"),
    @SerializedName("application/x-mpegurl") HLS("application/x-mpegurl"),
    @SerializedName("application/vnd.apple.mpegurl") HLSX("application/vnd.apple.mpegurl"),
    @SerializedName("application/vnd.theo.hesp+json") HESP("application/vnd.theo.hesp+json"),
    @SerializedName("theolive") THEOLIVE("theolive"),
    @SerializedName("millicast") MILLICAST("millicast"),
    @SerializedName("video/mp4") MP4("video/mp4"),
    @SerializedName("audio/mpeg") MP3("audio/mpeg"),
    @SerializedName("audio/aac") AAC("audio/aac"),
    @SerializedName("video/x-matroska") MKV("video/x-matroska"),
    @SerializedName("audio/wav") WAV("audio/wav");

    /**
     * The property getter is renamed to mimeType() on the JVM, which frees the getMimeType()
     * signature for this method, so Java callers can use either name.
     */
    fun getMimeType(): String = mimeType
}
