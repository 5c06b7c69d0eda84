/*
 * Wraps a native measurement-parameter object, reached through cppSharedPtr, and exposes its
 * fields as Kotlin properties. Each property calls its own native getter with that pointer only on
 * first access, and lazy caches the result, so later reads stay on the Kotlin side. The companion
 * loads the native library before any external getter can be bound.
 */
package com.brabevel.core.performance

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.DataType
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

/**
 * Interface for a performance measurement param
 */
@JniAccess(method = ["constructor", "getMeasurement0"], source = ["PerformanceManagerListenerWrapper.hpp", "PerformanceManager.cpp"])
open class PerformanceMeasurementParams(val cppSharedPtr: CppSharedPtr) {
    /**
     * Each value is read once and then cached, so a change made to the native object after the
     * first read is not seen through these properties.
     */
    val processName: String by lazy { getProcessName0(cppSharedPtr) }
    val siteId: String by lazy { getSiteId0(cppSharedPtr) }
    val buildingId: String by lazy { getBuildingId0(cppSharedPtr) }
    val dataType: DataType by lazy { getDataType0(cppSharedPtr) }
    val isOnline: Boolean by lazy { getIsOnline0(cppSharedPtr) }
    val stringData: String by lazy { getStringData0(cppSharedPtr) }

    companion object {
        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createPerformanceMeasurementParams0(
                processName: String,
                siteId: String,
                buildingId: String,
                dataType: DataType,
                isOnline: Boolean,
                stringData: String
        ): CppSharedPtr
    }

    external
    fun getProcessName0(cppSharedPtr: CppSharedPtr): String

    external
    fun getDataType0(cppSharedPtr: CppSharedPtr): DataType

    external
    fun getIsOnline0(cppSharedPtr: CppSharedPtr): Boolean

    external
    fun getStringData0(cppSharedPtr: CppSharedPtr): String

    external
    fun getSiteId0(cppSharedPtr: CppSharedPtr): String

    external
    fun getBuildingId0(cppSharedPtr: CppSharedPtr): String

    /**
     * Reading all six properties forces any getter not yet run to cross into native code. For
     * example, it gives "Process: P - siteId: S - buildingId: B - dataType: D - isOnline: true -
     * stringData: X".
     */
    override fun toString(): String {
        return StringBuilder().run {
            append("Process: ")
            append(processName)
            append(" - siteId: ")
            append(siteId)
            append(" - buildingId: ")
            append(buildingId)
            append(" - dataType: ")
            append(dataType)
            append(" - isOnline: ")
            append(isOnline)
            append(" - stringData: ")
            append(stringData)
            toString()
        }
    }
}
