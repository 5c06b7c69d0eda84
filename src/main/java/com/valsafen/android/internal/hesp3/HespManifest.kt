package com.valsafen.android.internal.hesp3

import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class HespManifest(
   val availabilityDuration: ScaledValue,
   val creationDate: String,
   val fallbackPollRate: Int,
   val manifestVersion: String,
   val streamType: String,
   val presentations: List<HespPresentation>,
   val activePresentation: String, // Id of one of the presentations
   val contentBaseUrl: String? = null,
   val timeSource: TimeSource
) {
    // Non-serialized field, set by the parser after decoding.
    @Transient
    lateinit var manifestUrl: Uri

    /**
     * Parse creationDate to a Date object.
     */
    fun creationDateAsDate(): Date {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        // The pattern matches 'Z' as literal text, not as an offset, so UTC must be set here;
        // otherwise the timestamp would be read in the device's zone.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // SimpleDateFormat reads the fraction as a millisecond count, so keep only its first three digits.
        return dateFormat.parse(creationDate.replace(Regex("(\\.\\d{3})\\d+Z$"), "\$1Z"))
    }

    /**
     * Returns the presentation whose id matches activePresentation.
     */
    fun fullActivePresentation(): HespPresentation {
        // Throws if no presentation id equals activePresentation.
        return presentations.firstOrNull { it.id == activePresentation }!!
    }
}
