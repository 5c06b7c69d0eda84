/*
 * Two Parcelable search-result models share one abstract base: one for a single POI and one for a
 * group of child POIs. Each can be built from domain objects or from raw fields, and each writes a
 * fixed field sequence to a Parcel that its Parcel constructor reads back in the same order. Some
 * fields are never written: duration, expandedChildId, durations and locationContext. Restored
 * items therefore get defaults, with locationContext always OFF_SITE. equals and hashCode look
 * only at display fields and expansion state, not at the POI objects themselves.
 */
package com.brabevel.ui.map.viewmodels.search

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiGroup

/**
 * Holds the id, name and type shared by both item kinds. Each subclass overrides every abstract
 * member and supplies its own Parcelable support.
 */
internal abstract class SearchItemViewModel(
    val id: String,
    val name: String,
    val type: String
) : Parcelable {

    abstract var poi: Poi?
    abstract val isGroup: Boolean
    /**
     * Both subclasses include isExpanded in equals and hashCode. Changing it after an item is
     * placed in a hash-based collection therefore changes its hash.
     */
    abstract var isExpanded: Boolean
    abstract val locationText: String?
    abstract val imageUrl: String?
    abstract var expandedChildId: String?
    abstract val locationContext: PoiLocationContext

    /**
     * A search result for one POI. isGroup is false unless the raw-field constructor is given
     * true.
     */
    class PoiViewModel : SearchItemViewModel {

        val description: String
        val openCloseTimeText: String?
        override var expandedChildId: String? = ""
        override val locationText: String?
        override var isExpanded: Boolean = false
        /**
         * Nullable because the raw-field constructor defaults it to null, and the parcel read can
         * also return null.
         */
        override var poi: Poi?
        val duration: Int
        /**
         * Not written to the parcel, so an instance restored from a Parcel always has OFF_SITE
         * here.
         */
        override val locationContext: PoiLocationContext
        val siteId: String?
        override val isGroup: Boolean

        override val imageUrl: String?

        constructor(poi: Poi, locationText: String?, isExpanded: Boolean = false, duration: Int = -1, locationContext: PoiLocationContext = PoiLocationContext.OFF_SITE) : this(
            poi.identifier,
            poi.name,
            poi.typeCode,
            poi.description,
            poi.extraData["Opening Hours"].toString(),
            poi.position.level?.building?.site?.identifier,
            locationText,
            isExpanded,
            false,
            poi.imageUrl,
            poi = poi,
            duration = duration,
            locationContext = locationContext
        )

        /**
         * All other constructors delegate here. The Poi-based constructor above passes isGroup
         * false, the site id from poi.position.level?.building?.site, and the "Opening Hours"
         * extra through toString(). If that lookup yields null, the text becomes "null" rather
         * than null.
         */
        constructor(
            id: String,
            name: String,
            type: String,
            description: String,
            openCloseTimeText: String? = null,
            siteId: String? = null,
            locationText: String? = null,
            isExpanded: Boolean = false,
            isGroup: Boolean = false,
            imageUrl: String?,
            expandedChildId: String? = "",
            poi: Poi? = null,
            duration: Int = -1,
            locationContext: PoiLocationContext = PoiLocationContext.OFF_SITE
        ) : super(id, name, type) {
            this.description = description
            this.openCloseTimeText = openCloseTimeText
            this.siteId = siteId
            this.locationText = locationText
            this.isExpanded = isExpanded
            this.isGroup = isGroup
            this.imageUrl = imageUrl
            this.expandedChildId = expandedChildId
            this.poi = poi
            this.duration = duration
            this.locationContext = locationContext
        }

        /**
         * Reads values in the same order writeToParcel writes them, with seven positional
         * arguments ending at isGroup and the rest named. A null string read for any text field
         * becomes "", so a null locationText or openCloseTimeText comes back as "". siteId alone
         * maps an empty value or the all-zero identifier string back to null. duration and
         * expandedChildId fall back to their defaults. The POI uses the typed readParcelable on
         * API 33 and above, and the older overload otherwise.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString().run { if (this.isNullOrEmpty() || this == "00000000-0000-0000-0000-000000000000") null else this },
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            imageUrl = parcel.readString() ?: "",
            poi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) parcel.readParcelable(
                Poi::class.java.classLoader,
                Poi::class.java
            ) else parcel.readParcelable(Poi::class.java.classLoader),
            locationContext = PoiLocationContext.OFF_SITE
        )

        // Field order must match the parcel constructor.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeString(type)
            parcel.writeString(description)
            parcel.writeString(openCloseTimeText)
            // Written as-is. The reading side turns an empty value back into null.
            parcel.writeString(siteId)
            parcel.writeString(locationText)
            // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
            parcel.writeByte(if (isExpanded) 1 else 0)
            parcel.writeByte(if (isGroup) 1 else 0)
            parcel.writeString(imageUrl)
            // Written last, so the parcel constructor reads it after imageUrl. A null POI is
            // written as null and read back as null.
            parcel.writeParcelable(poi, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Requires the exact same class, then compares id, name, type, locationText, description,
         * openCloseTimeText, imageUrl and isExpanded. siteId, poi, duration, isGroup,
         * expandedChildId and locationContext are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as PoiViewModel

            if (id != other.id) return false
            if (name != other.name) return false
            if (type != other.type) return false
            if (locationText != other.locationText) return false
            if (description != other.description) return false
            if (openCloseTimeText != other.openCloseTimeText) return false
            if (imageUrl != other.imageUrl) return false
            if (isExpanded != other.isExpanded) return false

            return true
        }

        /**
         * Combines the same fields as equals, so equal items hash alike. A null field contributes
         * 0. Because isExpanded is folded in last as 1 or 0, toggling it from false to true raises
         * the result by exactly 1.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + (locationText?.hashCode() ?: 0)
            result = 31 * result + description.hashCode()
            result = 31 * result + (openCloseTimeText?.hashCode() ?: 0)
            result = 31 * result + (imageUrl?.hashCode() ?: 0)
            result = 31 * result + (if (isExpanded) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "PoiViewModel(id=$id, name=$name, type=$type, locationText=$locationText, description=$description, openCloseTimeText=$openCloseTimeText, imageUrl=$imageUrl)"
        }

        /**
         * Named CREATOR so the Parcelable machinery can find it. newArray returns a null-filled
         * array of the requested size.
         */
        companion object CREATOR : Parcelable.Creator<PoiViewModel> {
            override fun createFromParcel(parcel: Parcel): PoiViewModel {
                return PoiViewModel(parcel)
            }

            override fun newArray(size: Int): Array<PoiViewModel?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * A search result standing for a group of POIs. isGroup is fixed at true and poi defaults to
     * null.
     */
    class PoiGroupViewModel : SearchItemViewModel {

        /**
         * Stored separately from childPois. The PoiGroup constructor sets it to childPois.count(),
         * but the raw-field constructor takes any value.
         */
        val childCount: Int
        /**
         * A var because the parcel constructor replaces the empty placeholder list after
         * delegation.
         */
        var childPois: List<Poi>
        override val locationText: String?
        override var isExpanded: Boolean
        override val imageUrl: String?
        override var expandedChildId: String? = ""
        override var poi: Poi? = null
        /**
         * The PoiGroup constructor derives it by mapping null durations to -1. It is not parceled.
         */
        val durations: List<Int>
        override val locationContext: PoiLocationContext
        override val isGroup = true

        constructor(
            id: String,
            name: String,
            type: String,
            childCount: Int,
            childPois: List<Poi>,
            locationText: String?,
            isExpanded: Boolean = false,
            imageUrl: String?,
            expandedChildId: String? = "",
            poi: Poi? = null,
            durations: List<Int> = listOf(),
            locationContext: PoiLocationContext = PoiLocationContext.OFF_SITE
        ) : super(id, name, type) {
            this.childCount = childCount
            this.childPois = childPois
            this.locationText = locationText
            this.isExpanded = isExpanded
            this.imageUrl = imageUrl
            this.expandedChildId = expandedChildId
            this.poi = poi
            this.durations = durations
            this.locationContext = locationContext
        }

        /**
         * Takes name and type from the PoiGroup and childCount from childPois.count(). Unless
         * durations are passed, each null in poiGroup.durations becomes -1: for example [5, null,
         * 12] gives [5, -1, 12].
         */
        constructor(
            id: String,
            poiGroup: PoiGroup,
            childPois: List<Poi>,
            locationText: String?,
            isExpanded: Boolean = false,
            imageUrl: String?,
            durations: List<Int> = poiGroup.durations.map { it ?: -1 },
            locationContext: PoiLocationContext = PoiLocationContext.OFF_SITE
        ) : this(
            id, poiGroup.name, poiGroup.type, childPois.count(), childPois, locationText, isExpanded, imageUrl,
            durations = durations, locationContext = locationContext)

        /**
         * Delegates with the scalar fields in write order and an empty child list. The body then
         * reads the list, which works because writeToParcel writes the list after every scalar
         * field.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            listOf(),
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            imageUrl = parcel.readString() ?: "",
            locationContext = PoiLocationContext.OFF_SITE
        ) {
            // API 33 and above use the typed readList overload; earlier versions use the
            // class-loader-only overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                childPois = mutableListOf<Poi>().apply {
                    parcel.readList(this, Poi::class.java.classLoader, Poi::class.java)
                }.toList()
            }
            else {
                childPois = mutableListOf<Poi>().apply {
                    parcel.readList(this, Poi::class.java.classLoader)
                }
            }
        }

        // Field order must match the parcel constructor.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeString(type)
            // Written separately from the list, so the restored childCount is whatever was stored,
            // not a recount of the restored children.
            parcel.writeInt(childCount)
            parcel.writeString(locationText)
            parcel.writeByte(if (isExpanded) 1 else 0)
            parcel.writeString(imageUrl)
            // Must stay the final write, since the parcel constructor reads the list only after
            // every delegated field.
            parcel.writeList(childPois)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Compares id, name, type, childCount, isExpanded and isGroup. Two groups with the same
         * count but different child POIs, locationText or imageUrl are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as PoiGroupViewModel

            if (id != other.id) return false
            if (name != other.name) return false
            if (type != other.type) return false
            if (childCount != other.childCount) return false
            if (isExpanded != other.isExpanded) return false
            if (isGroup != other.isGroup) return false

            return true
        }

        /**
         * Starts from childCount and folds in the same fields as equals. isGroup is always true
         * here, so it adds the same amount to every group.
         */
        override fun hashCode(): Int {
            var result = childCount
            result = 31 * result + id.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + isExpanded.hashCode()
            result = 31 * result + isGroup.hashCode()
            return result
        }

        /**
         * Prints the whole childPois list, so the text grows with the number of children.
         */
        override fun toString(): String {
            return "PoiGroupViewModel(id=$id, name=$name, type=$type, childCount=$childCount, childPois=$childPois, expanded=$isExpanded)"
        }

        /**
         * Parcelable entry point that rebuilds groups through the parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<PoiGroupViewModel> {
            override fun createFromParcel(parcel: Parcel): PoiGroupViewModel {
                return PoiGroupViewModel(parcel)
            }

            override fun newArray(size: Int): Array<PoiGroupViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
