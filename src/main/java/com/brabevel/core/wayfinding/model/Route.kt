package com.brabevel.core.wayfinding.model

import android.os.Parcel
import android.os.Parcelable

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess
import com.brabevel.core.util.internal.orElse

/**
 * This class represents a route built from a start point to a destination. It contains a sequence
 * of directions guiding the user to its destination.
 */
@JniAccess(
    source = [
        "WayfindingManager.cpp",
        "RouteSession.cpp",
        "RouteSessionListenerWrapper.hpp"
    ]
)
class Route internal constructor(internal val cppSharedPtr: CppSharedPtr) : Parcelable {

    /**
     * Computes the source of the route.
     * @return source point used to build the route.
     */
    val source: PositionAware? by lazy {
        getSource0(cppSharedPtr)
    }


    /**
     * Computes the destination of the route.
     * @return destination point of the route, or null if there is none.
     */
    val destination: PositionAware? by lazy {
        getDestination0(cppSharedPtr) orElse {
            Plog.w("Destination null. Returning null")
            null
        }
    }

    /**
     * Computes the directional nodes of the route.
     * @return Returns a list of [RouteNode], or an empty list if there are none.
     */
    val directionalNodes: List<RouteNode> by lazy {
        // A null from native is logged and replaced by an empty list, so callers never see null
        // here.
        getDirectionalNodes0(cppSharedPtr) orElse {
            Plog.w("DirectionNodes null. Returning empty list")
            emptyList<RouteNode>()
        }
    }


    /**
     * Computes the directions to show. If turn directions are enabled in the wayfinding
     * configuration, all [directions] are returned; otherwise only transition directions and
     * the destination direction.
     *
     * @return a list of [RouteDirection] directions
     */
    val staticDirections: List<RouteDirection> by lazy {
        // The configuration is read once, on first access, and the result is cached. Later
        // configuration changes do not alter it, and a missing Pointr instance or configuration
        // takes the filtered branch.
        if (Pointr.getPointr()?.configurationManager?.globalConfiguration?.wayfindingConfiguration?.areTurnDirectionsEnabled == true) {

            directions
        } else {
            val staticDirections = arrayListOf<RouteDirection>()

            directions.forEach {
                if (it.isTransition || it.messageType == DirectionMessageType.Destination) {
                    staticDirections.add(it)
                }
            }

            staticDirections
        }
    }


    /**
     * Computes the list of steps of the route.
     *
     * @return a list of [RouteDirection] directions, or an empty list if there are none.
     */
    val directions: List<RouteDirection> by lazy {
        getDirections0(cppSharedPtr) orElse {
            Plog.w("Directions is null. Returning empty list")
            emptyList<RouteDirection>()
        }
    }


    /**
     * Walking distance from the source point to the destination point.
     * @return walking distance from the source to destination expressed in meters.
     */
    val walkingDistance: Double by lazy {
        getWalkingDistance0(cppSharedPtr)
    }


    /**
     * the estimated travel time in minutes
     */
    val travelTimeInMinutes: Double by lazy {
        getTravelTimeInMinutes0(cppSharedPtr)
    }

    /**
     * @return the estimated travel time
     */
    val travelTime: Double by lazy {
        getTravelTime0(cppSharedPtr)
    }

    /**
     * All nodes describing the route line coordinates.
     * @return a list of [RouteNode] for the whole path.
     */
    val nodes: List<RouteNode> by lazy {
        getNodes0(cppSharedPtr) orElse {
            Plog.w("Nodes is null. Returning empty list")
            emptyList<RouteNode>()
        }
    }


    /**
     * The metro nodes of the route, or an empty list if there are none.
     */
    val metroNodes: List<RouteNode> by lazy {
        getMetroNodes0(cppSharedPtr) orElse {
            Plog.w("SimplifiedNodes is null. Returning empty list")
            emptyList<RouteNode>()
        }
    }

    /**
     * Computes the last node of the route.
     * @return Returns a [RouteNode] representing the last route node.
     */
    val lastNode: RouteNode? by lazy {
        // Null when the route has no nodes.
        nodes.lastOrNull()
    }

    /**
     * The walking distance is fetched from native again in meters and converted, rather than read
     * from walkingDistance.
     */
    val walkingDistanceInMiles: Double by lazy {
        getDistanceInMiles0(getWalkingDistance0(cppSharedPtr))
    }

    val walkingDistanceInFeet: Double by lazy {
        getDistanceInFeet0(getWalkingDistance0(cppSharedPtr))
    }


    var pathIdentifier: String? = null
        internal set

    private var isPathInteractive: Boolean = false

    /**
     * Checks if this route is an indoor route or not.
     * @return Returns a boolean with true indicating that the route is indoor, otherwise false.
     */
    fun isIndoorPath(): Boolean =
        this.nodes.firstOrNull()?.position?.hasLevel() ?: false

    fun convertToMiles(valueInMeters: Double) = getDistanceInMiles0(valueInMeters)

    fun convertToFeet(valueInMeters: Double) = getDistanceInFeet0(valueInMeters)

    /**
     * For a transition, the search runs over the directional nodes from the end, so the last node
     * sharing the direction's transition group is returned as the exit point. Other directions
     * return their own position, and a null direction returns null.
     */
    fun exitPointOfRouteDirection(routeDirection: RouteDirection?): Position? =
        if (routeDirection?.isTransition == true) {
            this.directionalNodes.asReversed()
                .firstOrNull {
                    it.transitionInfo.groupId == routeDirection.transitionInfo.groupId
                }?.position
        } else {
            routeDirection?.position
        }

    private external fun getSource0(cppSharedPtr: CppSharedPtr): PositionAware?

    private external fun getDestination0(cppSharedPtr: CppSharedPtr): PositionAware?

    private external fun getNodes0(cppSharedPtr: CppSharedPtr): List<RouteNode>

    private external fun getDirectionalNodes0(cppSharedPtr: CppSharedPtr): List<RouteNode>

    private external fun getDirections0(cppSharedPtr: CppSharedPtr): List<RouteDirection>

    private external fun getMetroNodes0(cppSharedPtr: CppSharedPtr): List<RouteNode>

    private external fun getWalkingDistance0(cppSharedPtr: CppSharedPtr): Double

    private external fun getTravelTimeInMinutes0(cppSharedPtr: CppSharedPtr): Double

    private external fun getTravelTime0(cppSharedPtr: CppSharedPtr): Double

    private external fun getDistanceInMiles0(meters: Double): Double

    private external fun getDistanceInFeet0(meters: Double): Double

    private external fun serialize0(cppSharedPtr: CppSharedPtr): ByteArray

    private external fun isEqual0(cppSharedPtr1: CppSharedPtr, cppSharedPtr2: CppSharedPtr): Boolean

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only an exact Route class can compare equal; the native comparison runs only after this
        // check.
        if (javaClass != other?.javaClass) return false
        if (other is Route) {
            return isEqual0(cppSharedPtr, other.cppSharedPtr)
        }
        return false
    }

    /**
     * The hash comes from the wrapped pointer object, while equality is decided natively by
     * isEqual0.
     */
    override fun hashCode(): Int = cppSharedPtr.get().hashCode()

    /**
     * The parcel holds only a byte array and no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Only the native serialization is written, so pathIdentifier and isPathInteractive are not
     * carried through a parcel and start at their defaults after createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByteArray(serialize0(cppSharedPtr))
    }

    companion object {
        /**
         * This runs in the static initializer of Route, so the native library is loaded before any
         * external method of the class is called.
         */
        init {
            Pointr.loadLibrary()
        }

        @JvmField val CREATOR: Parcelable.Creator<Route> = object : Parcelable.Creator<Route> {

            override fun createFromParcel(parcel: Parcel): Route {
                // Read back the array written by writeToParcel with its own length
                val serializedPath = parcel.createByteArray() ?: ByteArray(0)
                // A null array in the parcel reaches deserialize0 as an empty array.
                return Route(deserialize0(serializedPath))
            }

            override fun newArray(size: Int) = arrayOfNulls<Route>(size)
        }

        @JvmStatic
        private external fun deserialize0(serializedPath: ByteArray): CppSharedPtr
    }
}
