package com.brabevel.core.management.models

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr
import java.util.Locale

/**
 * Level class which defines a floor of a structure [Building] and it is the fundamental classes which geographical & sensational
 * objects are associated with.
 * Level is subclass of [PTRFeature] class.
 */
open class Level internal constructor(cppSharedPtr: CppSharedPtr) : PTRFeature(cppSharedPtr) {

    /***
     * Index of the level
     */

    open val index: Int by lazy { getIndex0(cppSharedPtr) }

    /***
     * Short name of the level
     */

    open val shortName: String by lazy { getShortName0(cppSharedPtr) }

    /**
     * Type of the level
     */

    open val type: String by lazy { getLevelType0(cppSharedPtr) }

    /**
     * The building is wrapped once on first access, and equals and hashCode reuse it.
     */
    open val building : Building by lazy {  Building(getBuilding0(cppSharedPtr)) }

    val isDefault : Boolean by lazy { isDefault0(cppSharedPtr) }

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }

    /**
     * Levels match on index, name and building, so comparing two levels also compares their
     * buildings and those buildings' sites.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        if (index != (other as Level).index) return false
        if (name != other.name) return false
        if (building != other.building) return false

        return true
    }

    /**
     * Built from the same fields as equals. For example, name hash n, index 2 and building hash b
     * give ((31+n)*31+2)*31+b.
     */
    override fun hashCode(): Int {
        var result = 31 + name.hashCode()
        result = 31 * result + index
        result = 31 * result + building.hashCode()
        return result
    }

    fun isParkingLevel(): Boolean {
        // Locale.ROOT keeps the lowercasing independent of the device locale. Any type containing
        // "parking", such as "Underground Parking", matches.
        return type.lowercase(Locale.ROOT).contains("parking")
    }

    override fun toString(): String {
        return "[ id = $index," +
                "title = $name," +
                "building = $building" +
                "]"
    }

    private external fun getBuilding0(cppSharedPtr: CppSharedPtr): CppSharedPtr

    private external fun getIndex0(cppSharedPtr: CppSharedPtr): Int

    private external fun getShortName0(cppSharedPtr: CppSharedPtr): String

    private external fun getLevelType0(cppSharedPtr: CppSharedPtr): String

    private external fun isDefault0(cppSharedPtr: CppSharedPtr): Boolean
}
