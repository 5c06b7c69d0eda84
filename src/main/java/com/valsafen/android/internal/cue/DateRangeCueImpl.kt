/*
 * Date-range cue that adds dates, durations, SCTE-35 byte payloads and string-keyed custom
 * attributes to BaseCue, always passing an empty JSONObject as the base content. Its update
 * overload assigns each differing date or duration field in place. Only when something changed
 * does it hand the times to BaseCue.update, which stores them and fires the UPDATE event.
 * Equivalence requires the BaseCue check plus every extra field. The nested attribute class wraps
 * a map with typed getters that throw ClassCastException on values they cannot convert.
 */
package com.valsafen.android.internal.cue

import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue
import org.json.JSONObject
import java.util.Date

/**
 * Implementation of [DateRangeCue].
 */
internal open class DateRangeCueImpl(
    id: String,
    uid: Long,
    startTime: Double,
    endTime: Double,
    override val attributeClass: String?,
    override var startDate: Date,
    override var endDate: Date?,
    override var duration: Double?,
    override var plannedDuration: Double?,
    override val isEndOnNext: Boolean,
    override val scte35Cmd: ByteArray?,
    override val scte35Out: ByteArray?,
    override val scte35In: ByteArray?,
    override val customAttributes: DateRangeCue.CustomAttributes
) : BaseCue(id, uid, startTime, endTime, JSONObject()), DateRangeCue {

    fun update(
        startTime: Double = this.startTime,
        endTime: Double = this.endTime,
        startDate: Date = this.startDate,
        endDate: Date? = this.endDate,
        duration: Double? = this.duration,
        plannedDuration: Double? = this.plannedDuration
    ) {
        // Time changes are only detected here; storing them is left to BaseCue.update. For
        // example, update(duration = 30.0) on a cue whose duration is null sets changed and passes
        // the unchanged times, so setTimes is skipped and one UPDATE event fires.
        var changed = (this.startTime != startTime || this.endTime != endTime)

        if (this.startDate != startDate) {
            this.startDate = startDate
            changed = true
        }
        if (this.endDate != endDate) {
            this.endDate = endDate
            changed = true
        }
        if (this.duration != duration) {
            this.duration = duration
            changed = true
        }
        if (this.plannedDuration != plannedDuration) {
            this.plannedDuration = plannedDuration
            changed = true
        }

        if (changed) {
            super.update(startTime, endTime)
        }
    }

    /**
     * hashCode stays BaseCue's, and it remains consistent because a match here first requires the
     * BaseCue match on id, initial times and content. A BaseCue that is not a DateRangeCueImpl
     * never matches. Byte arrays compare by content, and two nulls match.
     */
    override fun isEquivalentTo(other: BaseCue): Boolean {
        if (other is DateRangeCueImpl) {
            if (!super.isEquivalentTo(other)) return false

            return this.attributeClass == other.attributeClass
                    && this.startDate == other.startDate
                    && this.endDate == other.endDate
                    && this.duration == other.duration
                    && this.plannedDuration == other.plannedDuration
                    && this.isEndOnNext == other.isEndOnNext
                    && this.scte35Cmd.contentEquals(other.scte35Cmd)
                    && this.scte35Out.contentEquals(other.scte35Out)
                    && this.scte35In.contentEquals(other.scte35In)
                    && this.customAttributes == other.customAttributes
        } else {
            return false
        }
    }

    //region CustomAttributes

    internal class CustomAttributesImpl(private val data: Map<String, Any>) : DateRangeCue.CustomAttributes {

        /**
         * Returns a copy, so callers cannot change the wrapped map through it.
         */
        override fun asMap(): Map<String, Any> = data.toMap()

        override fun getString(key: String): String? = data[key]?.toString()

        /**
         * ByteArray values come back as the same stored instance, and every Array element must be
         * a Byte. Strings are encoded as UTF-8, and any other type throws ClassCastException
         * naming the key.
         */
        override fun getBytes(key: String): ByteArray? {
            return when (val v: Any? = data[key]) {
                null -> null
                is ByteArray -> v
                is Array<*> -> try {
                    v.map { it as Byte }.toByteArray()
                } catch (e: ClassCastException) {
                    throw castFailure(key, "bytes")
                }
                is String -> v.toByteArray()
                else -> throw castFailure(key, "bytes")
            }
        }

        /**
         * Any Number is widened to Double and strings are parsed. For example, "2.5" gives 2.5,
         * while "abc" raises a ClassCastException rather than a NumberFormatException.
         */
        override fun getDouble(key: String): Double? {
            return when (val v: Any? = data[key]) {
                null -> null
                is Double -> v
                is Number -> v.toDouble()
                is String -> {
                    try {
                        v.toDouble()
                    } catch (e: NumberFormatException) {
                        throw castFailure(key, "double")
                    }
                }
                else -> throw castFailure(key, "double")
            }
        }

        /**
         * Relies on map equality, in which array values compare by identity rather than by
         * content.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CustomAttributesImpl) return false

            return data == other.data
        }

        override fun hashCode(): Int = data.hashCode()

        companion object {
            private fun castFailure(key: String, type: String): ClassCastException {
                return ClassCastException("Failed to get custom attribute for key $key as $type")
            }
        }
    }

    //endregion
}
