/*
 * Wraps a native persona held through a shared pointer, and each property calls into native code
 * on every access without caching. Values are read straight from the native object, so a persona
 * always reflects that object's current state.
 */
package com.brabevel.core.management.models

import android.graphics.Color
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

@JniAccess(method = ["constructor"], source = ["PointrBase.cpp"])
class Persona internal constructor(internal val cppSharedPtr: CppSharedPtr) {

    val styleUrl: String
        get() = getStyleUrl0(cppSharedPtr)

    /**
     * Color.parseColor throws IllegalArgumentException when the native string is not a colour
     * format it understands.
     */
    val color: Int
        get() = Color.parseColor(getColor0(cppSharedPtr))

    val pid: String
        get() = getPid0(cppSharedPtr)

    val name: String
        get() = getName0(cppSharedPtr)

    val description: String
        get() = getDescription0(cppSharedPtr)

    val isDefault: Boolean
        get() = isDefault0(cppSharedPtr)

    override fun toString(): String {
        return toString0(cppSharedPtr)
    }

    private external fun getColor0(cppSharedPtr: CppSharedPtr): String

    private external fun getStyleUrl0(cppSharedPtr: CppSharedPtr): String

    private external fun getPid0(cppSharedPtr: CppSharedPtr): String

    private external fun getName0(cppSharedPtr: CppSharedPtr): String

    private external fun getDescription0(cppSharedPtr: CppSharedPtr): String

    private external fun isDefault0(cppSharedPtr: CppSharedPtr): Boolean

    private external fun toString0(cppSharedPtr: CppSharedPtr): String
}
