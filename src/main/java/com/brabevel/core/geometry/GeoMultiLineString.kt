/*
 * Wraps a native multi-line-string, built from JSON or empty, whose line strings are read natively
 * on first access and cached.
 */
package com.brabevel.core.geometry

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class GeoMultiLineString(geoMultiLineStringCppSharedPtr: CppSharedPtr) : Geometry(
    geoMultiLineStringCppSharedPtr
) {
    val multiLineString: List<GeoLineString> by lazy { getLineStrings0(cppSharedPtr) }

    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    /**
     * The native factory returns a whole GeoMultiLineString, of which only the pointer is kept for
     * this new wrapper.
     */
    constructor() : this(createMultiLineString0().cppSharedPtr)

    companion object {
        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createMultiLineString0(): GeoMultiLineString
    }

    private external fun getLineStrings0(cppSharedPtr: CppSharedPtr): List<GeoLineString>

}
