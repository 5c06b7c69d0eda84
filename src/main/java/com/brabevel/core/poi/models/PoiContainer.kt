/*
 * Wraps a native POI container handle, which is either passed in directly or created natively from
 * a PoiGroup or a single Poi. The POI and group lists are fetched once on first access, and each
 * returned handle is wrapped in a Poi or PoiGroup. A null handle or a null native result gives an
 * empty list instead of failing.
 */
package com.brabevel.core.poi.models

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr
import java.util.Collections

class PoiContainer private constructor() {
    private var cppPoiContainer: CppSharedPtr? = null

    val poiList: List<Poi> by lazy {
        cppPoiContainer?.let { ptr ->
            getPoiList0(ptr)?.map { Poi(it) }
        } ?: Collections.emptyList()
    }

    val poiGroupList: List<PoiGroup> by lazy {
        cppPoiContainer?.let { ptr ->
            getPoiGroupList0(ptr)?.map { PoiGroup(it) }
        } ?: Collections.emptyList()
    }

    /**
     * Builds a new wrapper around the same handle object, so its own lazy lists are fetched again
     * from native code; it is null when the handle is null.
     */
    val copy: PoiContainer? by lazy {
        cppPoiContainer?.let { ptr ->
            PoiContainer(ptr)
        }
    }

    internal constructor(cppPoiContainer: CppSharedPtr) : this() {
        this.cppPoiContainer = cppPoiContainer
    }

    internal constructor(poiGroup: PoiGroup) : this() {
        this.cppPoiContainer = createPoiContainerFromPoiGroup0(poiGroup.cppPoiGroup)
    }

    internal constructor(poi: Poi) : this() {
        this.cppPoiContainer = createPoiContainerFromPoi0(poi.cppSharedPtr)
    }

    private external fun getPoiList0(cppPoiContainer: CppSharedPtr): List<CppSharedPtr>?

    private external fun getPoiGroupList0(cppPoiContainer: CppSharedPtr): List<CppSharedPtr>?

    private external fun createPoiContainerFromPoiGroup0(cppGroupedPoi: CppSharedPtr):
            CppSharedPtr

    private external fun createPoiContainerFromPoi0(cppPoi: CppSharedPtr): CppSharedPtr

    /**
     * Reading both lists here triggers their lazy native fetch if it has not happened yet.
     */
    override fun toString(): String {
        return "{PoiList = ${poiList.joinToString()},\nPoiGroupList = ${poiGroupList.joinToString()}}"
    }

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }
}
