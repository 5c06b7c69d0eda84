/*
 * Passes each PerformanceManager call straight to a native method with the same name plus a 0
 * suffix, so the measurements are kept on the native side, not in this class. Loading the library
 * in the companion's init makes sure it is loaded when the class is first initialised, before any
 * external method is called. Listeners are registered natively, and the CppSharedPtr wrapper that
 * comes back is stored per listener in listenerPointers, which removeListener later uses to find
 * what to unregister.
 */
package com.brabevel.core.performance

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

/**
 * Native-backed implementation of [PerformanceManager].
 */
internal class PerformanceManagerImpl : PerformanceManager {
    /**
     * Keyed by listener equality, so adding an equal listener again overwrites the stored wrapper
     * with the newer one.
     */
    internal val listenerPointers = mutableMapOf<PerformanceManager.Listener, CppSharedPtr>()

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }

    override fun setLogsEnabled(isEnabled: Boolean) = setLogsEnabled0(isEnabled)

    override fun beginMeasurement(measurementParams: PerformanceMeasurementParams) = beginMeasurement0(measurementParams)

    override fun endMeasurement(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult =
            endMeasurement0(measurementParams)

    override fun getMeasurement(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult =
            getMeasurement0(measurementParams)

    override fun clear() {
        clear0()
    }

    override fun dumpResults(filename: String) = dumpResults0(filename)

    override fun addListener(listener: PerformanceManager.Listener) {
        val listenerWrapper = addListener0(listener)
        listenerPointers[listener] = listenerWrapper
    }

    external fun addListener0(listener: PerformanceManager.Listener): CppSharedPtr

    /**
     * Only a listener with a stored wrapper is unregistered; an unknown or already removed
     * listener is ignored, and its map entry is dropped only after removeListener0 returns.
     */
    override fun removeListener(listener: PerformanceManager.Listener) {
        val listenerWrapper = listenerPointers[listener]
        listenerWrapper?.let {
            removeListener0(listenerWrapper)
            listenerPointers.remove(listener)
        }
    }

    external fun removeListener0(listenerWrapper: CppSharedPtr)

    private external fun setLogsEnabled0(isEnabled: Boolean)

    private external fun beginMeasurement0(measurementParams: PerformanceMeasurementParams)

    private external fun endMeasurement0(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult

    private external fun getMeasurement0(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult

    private external fun clear0()

    private external fun dumpResults0(filename: String)
}
