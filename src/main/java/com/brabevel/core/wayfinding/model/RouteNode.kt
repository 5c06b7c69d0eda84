package com.brabevel.core.wayfinding.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.CppSharedPtr

/**
 * A node of a route, having a position, a type code and transition data
 *
 * @constructor
 * @param cppSharedPtr The native route node this instance wraps
 * @property typeCode A type code string
 * @property transitionGroupId The transition group ID of this node
 */
open class RouteNode constructor(cppSharedPtr: CppSharedPtr) : PositionAware(cppSharedPtr), Parcelable {

    override fun describeContents() = 0

    /**
     * @return The type code of this route node
     */
    val typeCode: String by lazy { getTypeCode0(cppSharedPtr) }

    /**
     * @return The transition group ID of this route node
     */
    val transitionGroupId: String by lazy { getTransitionGroupId0(cppSharedPtr) }

    /**
     * @return The travel time of this route node
     */
    val travelTime: Double by lazy { getTravelTime0(cppSharedPtr) }

    /**
     * @return true when the node is a transition
     */
    val isTransition: Boolean by lazy { isTransition0(cppSharedPtr) }

    /**
     * @return the transition information of this node
     */
    val transitionInfo: TransitionInfo by lazy { TransitionInfo(getTransitionInfo0(cppSharedPtr)) }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RouteNode

        // Equality is decided natively from both wrapped nodes, not from the Kotlin-side
        // properties.
        return isEqual0(cppSharedPtr, other.cppSharedPtr)
    }

    /**
     * The hash uses transitionGroupId only, so nodes equal under isEqual0 need the same group ID
     * for hashed collections to find them.
     */
    override fun hashCode(): Int {
        return transitionGroupId.hashCode()
    }

    /**
     * Gets a representation of this route node
     *
     * format: typeCode - transitionGroupId - levelIndex x buildingName - (lat,lon)
     *
     * @return pretty node string
     */
    fun toPrettyString(): String {
        val typeCode = typeCode
        val transitionGroupId = transitionGroupId
        val levelIndex = position.levelIndex
        val buildingName = position.building?.name
        val latitude = position.lat
        val longitude = position.lon
        // There is no space before "x": level 2 in building "B" gives "... - 2xB - (lat,lon)".
        // Without a building the name prints as "null".
        val result = "$typeCode - $transitionGroupId - $levelIndex" +
                "x$buildingName - ($latitude,$longitude)"
        return result
    }

    /**
     * The whole node crosses the parcel as one natively serialized string, which the Parcel
     * constructor hands back to deserialize0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialize0(cppSharedPtr))
    }

    @JvmOverloads
    private external fun serialize0(cppSharedPtr: CppSharedPtr): String

    @JvmOverloads
    private external fun getTypeCode0(cppSharedPtr: CppSharedPtr): String

    @JvmOverloads
    private external fun getTransitionGroupId0(cppSharedPtr: CppSharedPtr): String

    @JvmOverloads
    private external fun getTravelTime0(cppSharedPtr: CppSharedPtr): Double

    @JvmOverloads
    private external fun isTransition0(cppSharedPtr: CppSharedPtr): Boolean

    @JvmOverloads
    private external fun getTransitionInfo0(cppSharedPtr: CppSharedPtr): CppSharedPtr

    companion object {

        /**
         * Loads the native library at class initialization, before any external call.
         */
        init {
            Pointr.loadLibrary()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<RouteNode> {
            override fun createFromParcel(parcel: Parcel) = RouteNode(parcel)
            override fun newArray(size: Int) = arrayOfNulls<RouteNode>(size)
        }

        @JvmStatic
        private external fun isEqual0(aSharedPtr: CppSharedPtr, bSharedPtr: CppSharedPtr): Boolean

        @JvmStatic
        private external fun deserialize0(serializedGraphNode: String): CppSharedPtr
    }

    /**
     * A null string read from the parcel becomes "" before it is deserialized.
     */
    constructor(parcel: Parcel) : this(
            cppSharedPtr = deserialize0(parcel.readString() ?: "")
    )
}
