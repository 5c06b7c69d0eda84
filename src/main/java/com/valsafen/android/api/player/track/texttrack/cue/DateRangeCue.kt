package com.valsafen.android.api.player.track.texttrack.cue

import java.util.Date

/**
 * A cue of an HLS date range (EXT-X-DATERANGE) with its attributes.
 */
interface DateRangeCue : TextTrackCue {
    val attributeClass: String?
    var startDate: Date
    var endDate: Date?
    var duration: Double?
    var plannedDuration: Double?
    val isEndOnNext: Boolean
    val scte35Cmd: ByteArray?
    val scte35Out: ByteArray?
    val scte35In: ByteArray?
    val customAttributes: CustomAttributes

    /**
     * The client attributes (X-...) of a date range.
     */
    interface CustomAttributes {
        fun asMap(): Map<String, Any>

        fun getString(key: String): String?

        fun getBytes(key: String): ByteArray?

        fun getDouble(key: String): Double?
    }
}
