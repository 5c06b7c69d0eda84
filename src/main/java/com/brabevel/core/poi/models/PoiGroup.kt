/*
 * Wraps a native POI group handle, fetching each property through a native call on first access
 * and caching it. A null name, type or description becomes an empty string. Equality compares the
 * wrapped handles.
 */
package com.brabevel.core.poi.models

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class PoiGroup(internal val cppPoiGroup: CppSharedPtr) {
    val name by lazy { getName0(cppPoiGroup) ?: "" }

    val type by lazy { getType0(cppPoiGroup) ?: "" }

    val description by lazy { getDescription0(cppPoiGroup) ?: "" }

    /**
     * Each native handle becomes a Poi; copying into an ArrayList and then calling toList returns
     * a read-only list.
     */
    val poiList by lazy { getPoiList0(cppPoiGroup).mapTo(ArrayList()) { Poi(it) }.toList() }

    val durations by lazy { getDurations0(cppPoiGroup) }

    override fun equals(other: Any?): Boolean {
        return if (other is PoiGroup) {
            cppPoiGroup == other.cppPoiGroup
        } else {
            super.equals(other)
        }
    }

    /**
     * Folds the value from get() into an Int by XORing its high and low 32 bits. For example,
     * 0x1_00000002 becomes 1 xor 2, which is 3.
     */
    override fun hashCode(): Int {
        return (cppPoiGroup.get() xor (cppPoiGroup.get() ushr 32)).toInt()
    }

    override fun toString(): String {
        return "Poi (name=$name,description=$description,type=$type)"
    }

    private external fun getName0(cppPoiGroup: CppSharedPtr): String?
    private external fun getType0(cppPoiGroup: CppSharedPtr): String?
    private external fun getDescription0(cppPoiGroup: CppSharedPtr): String?
    private external fun getPoiList0(cppPoiGroup: CppSharedPtr): List<CppSharedPtr>
    private external fun getDurations0(cppPoiGroup: CppSharedPtr): List<Int?>

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }
}
