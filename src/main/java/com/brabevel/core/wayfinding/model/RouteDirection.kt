package com.brabevel.core.wayfinding.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

/**
 * A direction during a Route, having an accessible location and message
 *
 * Instances are provided via [Route.getDirections]
 *
 * @constructor
 * @param cppSharedPtr The native route direction this instance wraps
 */
@JniAccess(method = ["Java_com_brabevel_core_wayfinding_model_Route_getDirections0"], source = ["Route.cpp"])
class RouteDirection @JvmOverloads internal constructor(
        private val cppSharedPtr: CppSharedPtr
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents() = 0

    /** @return The direction's location */
    val position: Position by lazy { getLocation0(cppSharedPtr) }

    /**
     * The node type code of this direction
     *
     * @return A type code string ("unknown" by default)
     */
    val nodeTypeCode: String by lazy { getNodeType0(cppSharedPtr) ?: "unknown" }

    /**
     * The message type of this direction ([DirectionMessageType.InvalidDirectionType] by default)
     *
     * @see DirectionMessageType
     */
    val messageType: DirectionMessageType by lazy { getMessageType0(cppSharedPtr) ?: DirectionMessageType.InvalidDirectionType }

    /** The message associated to this direction ("" by default) */
    val message: String by lazy { getMessage0(cppSharedPtr) ?: "" }

    /**
     * The turn angle of this direction.
     *
     * @return The turn angle
     */
    val turnAngle: Float by lazy { getTurnAngle0(cppSharedPtr) }

    /** Distance of this direction in meters. */
    val distanceInMeters: Float by lazy { getDistance0(cppSharedPtr) }

    /** Distance of this direction in miles. */
    val distanceInMiles: Float by lazy { getDistanceInMiles0(getDistance0(cppSharedPtr).toDouble()).toFloat() }

    /** Distance of this direction in feet. */
    val distanceInFeet: Float by lazy { getDistanceInFeet0(getDistance0(cppSharedPtr).toDouble()).toFloat() }

    /** Duration of this direction in seconds. */
    val durationInSeconds: Float by lazy { getDuration0(cppSharedPtr) }

    /**
     * @return Returns whether this direction represents a transition.
     */
    val isTransition: Boolean by lazy { isTransition0() }

    /**
     * The information related to the transition of this direction.
     *
     * @return the transition data
     */
    val transitionInfo: TransitionInfo by lazy { getTransitionInfo0() }

    /**
     * The default argument lets the lazy initializers call this with no arguments.
     */
    private external fun isTransition0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): Boolean

    private external fun getTransitionInfo0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): TransitionInfo

    /**
     * Converts a meter distance to a feet-based one.
     *
     * @param meters The distance to convert
     *
     * @return The distance in feet
     */
    fun convertToFeet(meters: Double): Double {
        return getDistanceInFeet0(meters)
    }

    /**
     * Converts a meter distance to a mile-based one.
     *
     * @param meters The distance to convert
     *
     * @return The distance in miles
     */
    fun convertToMiles(meters: Double): Double {
        return getDistanceInMiles0(meters)
    }

    /**
     * Only the parceled value fields are compared. Position, isTransition and transitionInfo are
     * not, so directions at different positions with equal values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RouteDirection

        if (nodeTypeCode != other.nodeTypeCode) return false
        if (messageType != other.messageType) return false
        if (message != other.message) return false
        if (turnAngle != other.turnAngle) return false
        if (distanceInMeters != other.distanceInMeters) return false
        if (durationInSeconds != other.durationInSeconds) return false

        return true
    }

    override fun hashCode(): Int {
        var result = nodeTypeCode.hashCode()
        result = 31 * result + messageType.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + turnAngle.hashCode()
        result = 31 * result + distanceInMeters.hashCode()
        result = 31 * result + durationInSeconds.hashCode()
        return result
    }

    /**
     * Write order must match the read order in the Parcel constructor: position, node type,
     * message type code, message, turn angle, distance, duration. Moving one field on either side
     * shifts every field after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(position, flags)
        parcel.writeString(nodeTypeCode)
        // Written as the enum's integer code; the reader passes that Int unchanged to native code
        // as directionType.
        parcel.writeInt(messageType.type)
        parcel.writeString(message)
        parcel.writeFloat(turnAngle)
        parcel.writeFloat(distanceInMeters)
        parcel.writeFloat(durationInSeconds)
    }

    @JvmOverloads
    private external fun getLocation0(cppSharedPtr: CppSharedPtr): Position

    @JvmOverloads
    private external fun getNodeType0(cppSharedPtr: CppSharedPtr): String?

    @JvmOverloads
    private external fun getMessageType0(cppSharedPtr: CppSharedPtr): DirectionMessageType?

    @JvmOverloads
    private external fun getMessage0(cppSharedPtr: CppSharedPtr): String?

    @JvmOverloads
    private external fun getTurnAngle0(cppSharedPtr: CppSharedPtr): Float

    @JvmOverloads
    private external fun getDistance0(cppSharedPtr: CppSharedPtr): Float

    /**
     * Pure unit conversions on a meter value that never touch the wrapped pointer. The distance
     * properties pass getDistance0 widened from Float to Double and narrow the result back to
     * Float.
     */
    @JvmOverloads
    private external fun getDistanceInMiles0(meters: Double): Double

    @JvmOverloads
    private external fun getDistanceInFeet0(meters: Double): Double

    @JvmOverloads
    private external fun getDuration0(cppSharedPtr: CppSharedPtr): Float

    companion object {

        /**
         * Loads the native library when the class is first initialized, before any external
         * function here can run.
         */
        init {
            Pointr.loadLibrary()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<RouteDirection> {
            override fun createFromParcel(parcel: Parcel) = RouteDirection(parcel)
            override fun newArray(size: Int) = arrayOfNulls<RouteDirection>(size)
        }

        @JvmStatic
        private external fun createCppRouteDirection(position: Position,
                                                     nodeType: String,
                                                     directionType: Int,
                                                     message: String,
                                                     turnAngle: Float,
                                                     distance: Float,
                                                     duration: Float): CppSharedPtr
    }

    /**
     * Builds a new native direction from the parceled values; it does not share the sender's
     * pointer. Null strings come back as "", and a null position throws through !!.
     */
    constructor(parcel: Parcel) : this(
            createCppRouteDirection(
                    if (Build.VERSION.SDK_INT >= 33) parcel.readParcelable(Position::class.java.classLoader, Position::class.java)!!
                    else @Suppress("DEPRECATION") parcel.readParcelable(Position::class.java.classLoader)!!,
                    parcel.readString() ?: "",
                    parcel.readInt(),
                    parcel.readString() ?: "",
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat()
            )
    )
}
