package com.brabevel.core.wayfinding.model

import android.os.Parcel
import android.os.Parcelable

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

/**
 * Represents a node in [Route] path
 */
@JniAccess(source = ["GraphNode.cpp"], method = ["constructor"])
class GraphNode(cppSharedPtr: CppSharedPtr) : PTRFeature(cppSharedPtr), Parcelable {

    /**
     * Rebuilds the native node from the string written by writeToParcel. A null string is passed
     * on as empty.
     */
    constructor(parcel: Parcel) : this(deserialize0(parcel.readString() ?: ""))

    /**
     * Checks if this node is a part of a transition
     */
    val isTransition: Boolean by lazy { isTransition0(cppSharedPtr) }

    /**
     * Returns identifier of this node's transition group i.e. all nodes that are part of same transition
     */
    val transitionGroupId: String by lazy { getTransitionGroupId0(cppSharedPtr) ?: "" }

    /**
     * Returns name of this node's transition group i.e. all nodes that are part of same transition
     */
    val transitionName: String by lazy { getTransitionName0(cppSharedPtr) }

    /**
     * Returns travel time i.e.  the time that is required by this node
     */
    val travelTime: Double by lazy { getTravelTime0(cppSharedPtr) }

    /**
     * Checks if this node is accessible
     */
    val isAccessible: Boolean by lazy { isAccessible0(cppSharedPtr) }

    /**
     * Checks if this node is comfortable
     */
    val isComfortable: Boolean by lazy { isComfortable0(cppSharedPtr) }

    /**
     * Like the properties above, this is read from native code on first access and then cached for
     * the life of this instance.
     */
    val transitionInfo: TransitionInfo by lazy { getTransitionInfo0(cppSharedPtr) }

    /**
     * The parcel holds only a string, with no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parcel carries nothing but the native serialization. CREATOR turns it back into a
        // node through the Parcel constructor.
        dest.writeString(serialize0(cppSharedPtr))
    }

    /**
     * @return `true` if `other` references to the same Pointr Feature, `false` otherwise
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // Requires the exact class, so a subclass instance never equals a GraphNode.
        if (GraphNode::class.java != other?.javaClass)
            return false

        // Native code decides equality, while hashCode uses transitionGroupId. Nodes that compare
        // equal are therefore expected to share that id.
        return isEqual0(cppSharedPtr, (other as GraphNode).cppSharedPtr)
    }

    private external fun isTransition0(cppSharedPtrGraphNode: CppSharedPtr): Boolean
    /**
     * May return null; transitionGroupId turns null into an empty string.
     */
    private external fun getTransitionGroupId0(cppSharedPtrGraphNode: CppSharedPtr): String?
    private external fun getTransitionName0(cppSharedPtrGraphNode: CppSharedPtr): String
    private external fun getTravelTime0(cppSharedPtrGraphNode: CppSharedPtr): Double
    private external fun isAccessible0(cppSharedPtrGraphNode: CppSharedPtr): Boolean
    private external fun isComfortable0(cppSharedPtrGraphNode: CppSharedPtr): Boolean
    private external fun getTransitionInfo0(cppSharedPtrGraphNode: CppSharedPtr): TransitionInfo
    private external fun serialize0(cppSharedPtrGraphNode: CppSharedPtr): String
    private external fun isEqual0(cppSharedPtrGraphNode: CppSharedPtr, cppSharedPtrGraphNode2: CppSharedPtr): Boolean

    /**
     * @return Hash code, as String hash code of [transitionGroupId]
     * @see transitionGroupId
     */
    override fun hashCode() = transitionGroupId.hashCode()

    companion object {
        // Loads the native library before any native method of GraphNode runs.
        init {
            Pointr.loadLibrary()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<GraphNode> =
                object : Parcelable.Creator<GraphNode> {
                    override fun createFromParcel(`in`: Parcel) = GraphNode(`in`)
                    override fun newArray(size: Int) = arrayOfNulls<GraphNode>(size)
                }

        // This is static, so it needs no node instance or native pointer.
        @JvmStatic
        external fun getUserFriendlyTransitionString(typeCode: String, shouldLocalize: Boolean): String

        @JvmStatic
        private external fun deserialize0(serializedGraphNode: String): CppSharedPtr
    }
}
