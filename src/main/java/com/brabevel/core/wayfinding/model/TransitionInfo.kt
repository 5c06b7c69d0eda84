/*
 * Wraps a native transition record held through a shared pointer and reads each of its fields
 * through JNI calls. An instance comes from one of three sources: an existing pointer, six field
 * values that the native side builds into a new object, or a parcel string that the native side
 * deserializes. The fixed fields are fetched once and cached by lazy delegates, while the
 * localized name is fetched on every read. Equality is decided by the native comparison, and
 * parcelling round-trips the whole object through the native string serializer.
 */
package com.brabevel.core.wayfinding.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class TransitionInfo : Parcelable {
    /**
     * Every accessor, the equality check and serialization go through this handle to the native
     * object.
     */
    private val cppSharedPtr: CppSharedPtr

    /**
     * Each lazy value costs one native call on first read and is then cached, so a value once read
     * stays the same for this instance.
     */
    val typeCode: String by lazy { getTypeCode0(cppSharedPtr) }
    val name: String by lazy { getName0(cppSharedPtr) }
    val groupId: String by lazy { getGroupId0(cppSharedPtr) }
    val travelTime: Double by lazy { getTravelTime0(cppSharedPtr) }
    val isAccessible: Boolean by lazy { isAccessible0(cppSharedPtr) }
    val isComfortable: Boolean by lazy { isComfortable0(cppSharedPtr) }
    /**
     * Not cached: every read makes a fresh native call.
     */
    val localizedName: String
        get() = getLocalizedName0(cppSharedPtr)

    constructor(cppSharedPtr: CppSharedPtr) : super() {
        this.cppSharedPtr = cppSharedPtr
    }

    /**
     * Builds a new native object from the given values and hands the resulting pointer to the
     * primary constructor.
     */
    constructor(
        typeCode: String,
        name: String,
        groupId: String,
        travelTime: Double,
        isAccessible: Boolean,
        isComfortable: Boolean
    ) : this(
        cppSharedPtr = createTransitionInfo0(
            typeCode,
            name,
            groupId,
            travelTime,
            isAccessible,
            isComfortable
        )
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TransitionInfo
        // Field-level equality is left to the native comparison; the class check above ensures
        // other is a TransitionInfo before the cast.
        return isEqual0(cppSharedPtr, other.cppSharedPtr)
    }

    override fun hashCode(): Int {
        // Combines the six cached fields with the multiply-by-31 scheme, e.g. two fields hashing
        // to 2 and 5 would give 31*2+5 = 67; reading the fields here triggers any lazy native
        // calls not yet made.
        var result = typeCode.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + groupId.hashCode()
        result = 31 * result + travelTime.hashCode()
        result = 31 * result + isAccessible.hashCode()
        result = 31 * result + isComfortable.hashCode()
        return result
    }

    /**
     * Reads the single string written by writeToParcel; a null read is passed on to the native
     * deserializer as an empty string.
     */
    constructor(parcel: Parcel) : this(
        cppSharedPtr = deserialize0(parcel.readString() ?: "")
    )

    override fun describeContents(): Int {
        // Zero, as the parcel carries only one string and no special objects such as file
        // descriptors.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The whole object travels as one native-produced string, which the parcel constructor
        // turns back into a native object.
        val serializedTransitionInfo = serialize0(cppSharedPtr)
        parcel.writeString(serializedTransitionInfo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransitionInfo> =
            object : Parcelable.Creator<TransitionInfo> {
                override fun createFromParcel(parcel: Parcel): TransitionInfo {
                    return TransitionInfo(parcel)
                }

                override fun newArray(size: Int): Array<TransitionInfo?> {
                    return arrayOfNulls(size)
                }
            }

        init {
            // Loads the native library when the class is initialized, before any of its native
            // methods run.
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createTransitionInfo0(
            typeCode: String,
            name: String,
            groupId: String,
            travelTime: Double,
            isAccessible: Boolean,
            isComfortable: Boolean
        ): CppSharedPtr

        @JvmStatic
        private external fun deserialize0(serializedTransitionInfo: String): CppSharedPtr
    }

    private external fun getTypeCode0(cppSharedPtr: CppSharedPtr): String

    private external fun getName0(cppSharedPtr: CppSharedPtr): String

    private external fun getGroupId0(cppSharedPtr: CppSharedPtr): String

    private external fun getTravelTime0(cppSharedPtr: CppSharedPtr): Double

    private external fun isAccessible0(cppSharedPtr: CppSharedPtr): Boolean

    private external fun isComfortable0(cppSharedPtr: CppSharedPtr): Boolean

    private external fun getLocalizedName0(cppSharedPtr: CppSharedPtr): String

    private external fun serialize0(cppSharedPtr: CppSharedPtr): String

    private external fun isEqual0(
        cppSharedPtr: CppSharedPtr,
        otherCppSharedPtr: CppSharedPtr
    ): Boolean
}
