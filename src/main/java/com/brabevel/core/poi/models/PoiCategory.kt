/*
 * Wraps a native category handle and exposes its name, original name, type codes and icon URL.
 * Each value is fetched through a native call on first access and then cached, so later reads do
 * not reach native code again. The companion object loads the native library before any of these
 * calls can run.
 */
package com.brabevel.core.poi.models

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class PoiCategory internal constructor(internal val cppSharedPtr: CppSharedPtr) {
    val name by lazy { getName0(cppSharedPtr) }
    val originalName by lazy { getOriginalName0(cppSharedPtr) }
    val typeCodes by lazy { getTypeCodes0(cppSharedPtr) }
    val iconUrl by lazy { getIconUrl0(cppSharedPtr) }

    override fun toString(): String = toString0(cppSharedPtr)

    private external fun getName0(cppSharedPtr: CppSharedPtr): String?
    private external fun getOriginalName0(cppSharedPtr: CppSharedPtr): String?
    private external fun getTypeCodes0(cppSharedPtr: CppSharedPtr): List<String>?
    private external fun getIconUrl0(cppSharedPtr: CppSharedPtr): String?
    private external fun toString0(cppSharedPtr: CppSharedPtr): String

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }
}
