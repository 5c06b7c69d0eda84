/*
 * Base class that holds the shared native handle and resolves its position lazily once, after the
 * companion has loaded the native library.
 */
package com.brabevel.core.positioning.model

import com.brabevel.core.PositionLazy
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

abstract class PositionAware internal constructor(@JvmField internal val cppSharedPtr: CppSharedPtr){

    val position: Position by lazy(PositionLazy(this))

    external fun getPosition0(cppSharedPtr: CppSharedPtr): Position

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }
}
