package com.brabevel.core.positioning.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess
import com.brabevel.core.util.Utils

/**
 * Native code calls the constructor and the named function, so renaming or changing their
 * signatures breaks the native side.
 */
@JniAccess(
    method = [
        "constructor",
        "Java_com_brabevel_core_management_PositioningManagerImpl_getLastValidLocation0",
    ],
    source = ["PositionManagerListenerWrapper.hpp"],
)
class CalculatedPosition : Position, Parcelable {
    companion object {
        /**
         * Runs before any use of the class, so the native library is loaded before any external
         * function is called.
         */
        init {
            Pointr.loadLibrary()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CalculatedPosition> = CalculatedPositionCreator()

        @JvmStatic
        private external fun createCalculatedPosition0(
            lat: Double,
            lon: Double,
            site: CppSharedPtr?,
            building: CppSharedPtr?,
            level: CppSharedPtr?,
            positionType: Int,
            accuracy: Double,
            heading: Double,
            headingAccuracy: Double,
            headingAccuracyClass: Int,
            timestamp: Long,
        ): CppSharedPtr

        @JvmStatic
        external fun deserializeCalculatedPosition0(bytes: ByteArray): CppSharedPtr
    }

    external fun getType0(cppSharedPtr: CppSharedPtr): Int

    external fun getAccuracy0(cppSharedPtr: CppSharedPtr): Double

    external fun getHeading0(cppSharedPtr: CppSharedPtr): Double

    external fun getHeadingAccuracy0(cppSharedPtr: CppSharedPtr): Double

    external fun getHeadingAccuracyClass0(cppSharedPtr: CppSharedPtr): Int

    external fun getTimestamp0(cppSharedPtr: CppSharedPtr): Long

    private external fun serializeCalculatedPosition0(cppSharedPtr: CppSharedPtr): ByteArray

    /**
     * Indicates the type of position calculation used.
     */
    enum class PositionType {
        /**
         * The position type is unknown.
         */
        UNKNOWN,

        /**
         * The position is calculated outdoors.
         */
        OUTDOOR,

        /**
         * The position is transitionary between the OUTDOOR and INDOOR calculations.
         */
        TRANSITION,

        /**
         * The position is calculated indoors.
         */
        INDOOR,
    }

    /**
     * Represents different levels of heading accuracy.
     */
    enum class HeadingAccuracyClass {
        /**
         * The order of these entries is the integer exchanged with native code (LOW is 0, HIGH is
         * 1), so reordering changes meaning on both sides.
         */
        LOW,
        HIGH,
    }

    /**
     * The PositionType value for the current position.
     */
    val type: PositionType by lazy { PositionType.entries[getType0(cppSharedPtr)] }

    /**
     * The estimated accuracy of the position.
     */
    val accuracy: Double by lazy { getAccuracy0(cppSharedPtr) }

    /**
     * The bearing, or heading, of the device.
     */
    val heading: Double by lazy { getHeading0(cppSharedPtr) }

    /**
     * The accuracy of the estimated heading.
     */
    val headingAccuracy: Double by lazy { getHeadingAccuracy0(cppSharedPtr) }

    /**
     * The HeadingAccuracyClass associated with this Position.
     */
    val headingAccuracyClass: HeadingAccuracyClass by lazy {
        // The native int is used as an index into entries, so it must be 0 or 1, or this throws
        // IndexOutOfBoundsException.
        HeadingAccuracyClass.entries[getHeadingAccuracyClass0(cppSharedPtr)]
    }

    /**
     * Indicates if heading data is available or not.
     */
    val isHeadingValid: Boolean by lazy { heading != PositioningTypes.INVALID_FLOAT.toDouble() }

    /**
     * The time at which the Position was calculated.
     */
    val timestamp: Long by lazy { getTimestamp0(cppSharedPtr) }

    /**
     * INVALID_FLOAT marks a missing coordinate or heading. If timestamp is null, the current time
     * in milliseconds is used at construction.
     */
    @JvmOverloads
    constructor(
        lat: Double = PositioningTypes.INVALID_FLOAT.toDouble(),
        lon: Double = PositioningTypes.INVALID_FLOAT.toDouble(),
        site: Site? = null,
        building: Building? = null,
        level: Level? = null,
        positionType: PositionType = PositionType.UNKNOWN,
        accuracy: Double = 0.0,
        heading: Double = PositioningTypes.INVALID_FLOAT.toDouble(),
        headingAccuracy: Double = 0.0,
        headingAccuracyClass: HeadingAccuracyClass = HeadingAccuracyClass.LOW,
        timestamp: Long? = null,
    ) : this(
        createCalculatedPosition0(
            lat,
            lon,
            site?.cppSharedPtr,
            building?.cppSharedPtr,
            level?.cppSharedPtr,
            positionType.ordinal,
            accuracy,
            heading,
            headingAccuracy,
            headingAccuracyClass.ordinal,
            timestamp ?: System.currentTimeMillis(),
        ),
    )

    /**
     * Used internally to instantiate a CalculatedPosition from a C++ reference.
     */
    internal constructor(cppSharedPtr: CppSharedPtr) : super(cppSharedPtr)

    /**
     * Create a copy of CalculatedPosition and override the specified field values.
     */
    @JvmOverloads
    fun copy(
        lat: Double? = null,
        lon: Double? = null,
        site: Site? = null,
        building: Building? = null,
        level: Level? = null,
        positionType: PositionType? = null,
        accuracy: Double? = null,
        heading: Double? = null,
        headingAccuracy: Double? = null,
        headingAccuracyClass: HeadingAccuracyClass? = null,
        timestamp: Long? = null,
    ) = CalculatedPosition(
        createCalculatedPosition0(
            lat ?: this.lat,
            lon ?: this.lon,
            site?.cppSharedPtr ?: this.site?.cppSharedPtr,
            building?.cppSharedPtr ?: this.building?.cppSharedPtr,
            level?.cppSharedPtr ?: this.level?.cppSharedPtr,
            (positionType ?: this.type).ordinal,
            accuracy ?: this.accuracy,
            heading ?: this.heading,
            headingAccuracy ?: this.headingAccuracy,
            (headingAccuracyClass ?: this.headingAccuracyClass).ordinal,
            timestamp ?: this.timestamp,
        ),
    )

    /**
     * Determines whether two CalculatedPositions are considered equal.
     * They are equal if :
     *  - their parent Position are equal
     *
     *  and
     *  - they have the same type
     *  - they have the same accuracy
     *  - they have the same heading
     *  - they have the same headingAccuracy
     *  - they have the same headingAccuracyClass
     */
    override fun equals(other: Any?): Boolean {
        // Timestamp is not compared, so two positions calculated at different times can be equal.
        // Reading type, accuracy or heading here makes a native call the first time each is read.
        if (other is CalculatedPosition) {
            return super.equals(other) &&
                type == other.type &&
                accuracy == other.accuracy &&
                heading == other.heading &&
                headingAccuracy == other.headingAccuracy &&
                headingAccuracyClass == other.headingAccuracyClass
        }
        return false
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // This follows the same fields as equals and leaves out timestamp, so equal positions give
        // equal hashes.
        result = 31 * result + type.hashCode()
        result = 31 * result + accuracy.hashCode()
        result = 31 * result + heading.hashCode()
        result = 31 * result + headingAccuracy.hashCode()
        result = 31 * result + headingAccuracyClass.hashCode()
        return result
    }

    /**
     * Convert the instance into an Android Location object.
     *
     * @return A new Android Location object. If the accuracy value is below 5, 0 will be used.
     */
    fun toAndroidLocation(): Location {
        return Location("POINTR").apply {
            latitude = this@CalculatedPosition.lat
            longitude = this@CalculatedPosition.lon
            bearing = Utils.mapAngleFromSDKToMaplibre(this@CalculatedPosition.heading).toFloat()
            // Accuracy below 5.0 is reported as 0. For example, 3.2 becomes 0.0f and 7.5 becomes
            // 7.5f.
            accuracy =
                if (this@CalculatedPosition.accuracy < 5.0) 0.0f else this@CalculatedPosition.accuracy.toFloat()

            bearingAccuracyDegrees =
                Utils.mapAngleFromSDKToMaplibre(
                    this@CalculatedPosition.headingAccuracy,
                ).toFloat()
        }
    }

    fun toReadableString(): String {
        return "CalculatedPosition(site=${this.site?.name}, building=${this.building?.name}, level=${this.level?.index}, lat=$lat, lon=$lon, type=$type, accuracy=$accuracy, heading=$heading, headingAccuracy=$headingAccuracy, headingAccuracyClass=$headingAccuracyClass)"
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // All native state is written as one byte array, so the reading side must read exactly one
        // byte array.
        dest.writeByteArray(serializeCalculatedPosition0(cppSharedPtr))
    }
}
