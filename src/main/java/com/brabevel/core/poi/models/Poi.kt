/*
 * Wraps a native point of interest held through a shared pointer and reads its details through
 * JNI. Most properties are fetched on first access and cached for the object's lifetime, while
 * name, toString and hashCode call native code on every use. Logo URL and tags fall back to the
 * feature's extra data when native values are empty. Equality is decided natively, and parceling
 * round-trips the native object through one serialized string.
 */
package com.brabevel.core.poi.models

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

@JniAccess(method = ["constructor"], source = ["GeofenceManagerListenerWrapper.hpp"])
class Poi(cppSharedPtr: CppSharedPtr) : PTRFeature(cppSharedPtr), Parcelable {

    /************ EXTERNALS *************/

    private external fun serialize0(cppSharedPtr: CppSharedPtr): String
    private external fun getDescription0(cppPoi: CppSharedPtr): String
    private external fun getKeywords0(cppPoi: CppSharedPtr): List<String>
    private external fun getSearchType0(cppPoi: CppSharedPtr): String
    private external fun getImageUrl0(cppPoi: CppSharedPtr): String
    private external fun getIconUrl0(cppPoi: CppSharedPtr): String
    private external fun getLogoUrl0(cppPoi: CppSharedPtr): String?
    private external fun getRatingMax0(cppPoi: CppSharedPtr): Float
    private external fun getRating0(cppPoi: CppSharedPtr): Float
    private external fun getNumberOfRatings0(cppPoi: CppSharedPtr): Long
    private external fun getPriceSign0(cppPoi: CppSharedPtr): String
    private external fun getPriceMax0(cppPoi: CppSharedPtr): Int
    private external fun getPrice0(cppPoi: CppSharedPtr): Int
    private external fun getOpenHours0(cppPoi: CppSharedPtr): PTRPoiDaySchedule?
    private external fun getImages0(cppPoi: CppSharedPtr): List<String>
    private external fun getTags0(cppPoi: CppSharedPtr): List<String>?
    private external fun getButtons0(cppPoi: CppSharedPtr): List<PoiButton>
    private external fun toString0(cppPoi: CppSharedPtr): String
    private external fun getSnapshotUrl0(cppPoi: CppSharedPtr): String?
    private external fun getName0(cppPoi: CppSharedPtr): String

    /************ PROPERTIES/METHODS *************/

    private val logoUrlKey = "logoUrl"
    private val tagsKey = "tags"

    override fun equals(other: Any?): Boolean {
        if (other !is Poi) {
            return false
        }

        // Only another Poi can be equal, and the comparison is made natively on both shared
        // pointers rather than by reference.
        return isEqual0(this.cppSharedPtr, other.cppSharedPtr)
    }

    override val name: String
        get() = getName0(cppSharedPtr)

    /**
     *  Hash derived from the native string representation.
     */
    override fun hashCode(): Int {
        // Each call fetches the string from native code again, so the hash is never cached.
        return toString().hashCode()
    }

    /**
     * Kotlin lazy is synchronized by default, so concurrent first reads still make a single native
     * call.
     */
    val description: String by lazy {
        getDescription0(cppSharedPtr)
    }

    val keywords: List<String> by lazy {
        getKeywords0(cppSharedPtr)
    }

    override fun toString(): String {
        return toString0(cppSharedPtr)
    }

    val searchType: String by lazy {
        getSearchType0(cppSharedPtr)
    }

    val imageUrl: String by lazy {
        getImageUrl0(cppSharedPtr)
    }

    val iconUrl: String by lazy {
        getIconUrl0(cppSharedPtr)
    }

    val logoUrl: String? by lazy {
        val url = getLogoUrl0(cppSharedPtr)
        // A null or empty native URL falls back to extraData, and a non-string value there gives
        // null.
        if (!url.isNullOrEmpty()) {
            return@lazy url
        }

        extraData[logoUrlKey] as? String
    }

    val maxRating: Float? by lazy {
        getRatingMax0(cppSharedPtr)
    }

    val rating: Float? by lazy {
        getRating0(cppSharedPtr)
    }

    val numberOfRatings: Long? by lazy {
        getNumberOfRatings0(cppSharedPtr)
    }

    val priceSign: String by lazy {
        getPriceSign0(cppSharedPtr)
    }

    val priceMax: Int? by lazy {
        getPriceMax0(cppSharedPtr)
    }

    val price: Int? by lazy {
        getPrice0(cppSharedPtr)
    }

    val openHours: PTRPoiDaySchedule? by lazy {
        getOpenHours0(cppSharedPtr)
    }

    val imageUrls: List<String> by lazy {
        getImages0(cppSharedPtr)
    }

    val tags: List<String>? by lazy {
        val tags = getTags0(cppSharedPtr)
        // An empty native list counts as missing. The fallback accepts only null or a list whose
        // elements are all strings: for example, ["a", 1] gives null, while an empty list passes
        // the check and is returned empty.
        if (!tags.isNullOrEmpty()) {
            return@lazy tags
        }

        // The unchecked cast relies on the element check above, and any exception during the
        // lookup gives null.
        try {
            extraData[tagsKey].let { tags ->
                if (tags == null || tags is List<*> && tags.all { it is String }) {
                    tags as? List<String>
                } else {
                    null
                }
            }
        } catch (exception: Exception) {
            null
        }
    }

    val buttons: List<PoiButton> by lazy {
        getButtons0(cppSharedPtr)
    }

    val mapSnapshotUrl: String? by lazy {
        val url = getSnapshotUrl0(cppSharedPtr)
        // An empty native URL is reported as null, the same as a missing one.
        if (url.isNullOrEmpty()) {
            null
        } else {
            url
        }
    }

    /************ COMPANION *************/

    companion object {
        init {
            // Runs when the class is initialized, so the native library is loaded before any
            // external here is invoked.
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun deserialize0(serializedGraphNode: String): CppSharedPtr

        @JvmStatic
        private external fun isEqual0(aSharedPtr: CppSharedPtr, bSharedPtr: CppSharedPtr): Boolean

        @JvmStatic
        private external fun isPoi0(cppPoi: CppSharedPtr): Boolean

        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism looks
         * up by name.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Poi> {
            override fun createFromParcel(parcel: Parcel): Poi {
                return Poi(parcel)
            }

            override fun newArray(size: Int): Array<Poi?> {
                return arrayOfNulls(size)
            }
        }

        const val poiSoonThresholdInMinutes = 30

        /**
         * Returns a new Poi sharing the same native object only if native code confirms it is a
         * point of interest. Null input or any other kind gives null.
         */
        fun fromLocationAware(loc: PositionAware?): Poi? {
            return if (loc == null) {
                null
            } else if (isPoi0(loc.cppSharedPtr)) {
                Poi(loc.cppSharedPtr)
            } else {
                null
            }
        }
    }

    /************ PARCELABLE *************/

    constructor(parcel: Parcel) : this(deserialize0(parcel.readString() ?: ""))

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the native serialization as a single string, which the Parcel constructor reads
     * back and deserializes natively.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialize0(cppSharedPtr))
    }
}
