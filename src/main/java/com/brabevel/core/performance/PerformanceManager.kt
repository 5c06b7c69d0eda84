package com.brabevel.core.performance

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.util.JniAccess

/**
 * Interface to capture the performance of the key operations of the SDK.
 */
interface PerformanceManager : Advertiser<PerformanceManager.Listener> {

    /**
     * Sets logs enabled.
     */
    fun setLogsEnabled(isEnabled: Boolean)

    /**
     * Begins the measurement process for one of the key operations.
     */
    fun beginMeasurement(measurementParams: PerformanceMeasurementParams)

    /**
     * Ends the measurement process for one of the key operations.
     */
    fun endMeasurement(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult

    /**
     * Returns the measurement for one of the key operations.
     */
    fun getMeasurement(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult

    /**
     * Clears all the measurements.
     */
    fun clear()

    /**
     * Dumps all the stored measurements to a given file.
     */
    fun dumpResults(filename: String)

    /**
     * Type of the [Listener], that listens for when the [PerformanceManager] reports a performance metric.
     */
    @JniAccess(
        method = ["onPerformanceManagerMeasurementEnd"],
        source = ["PerformanceManagerListenerWrapper.hpp"]
    )
    interface Listener : PTRListener {
        /**
         * Dispatch when the [PerformanceManager] reports a performance metric : [measurementParams] are the metric params and the [measurementResult] is the metric result.
         */
        fun onPerformanceManagerMeasurementEnd(
            measurementParams: PerformanceMeasurementParams,
            measurementResult: PerformanceMeasurementResult
        )
    }

    /**
     * Keys for performance measurement param lookup
     */
    companion object {
        /**
         * Triggers loading the native library. It comes first, so the library is loaded before the
         * keys below call their native getters.
         */
        @JvmField
        val begin: Boolean = begin()

        @JvmField
        val MEASUREMENT_KEY_DATA_MANAGEMENT: String = measurementKeyDataManagement()
        @JvmField
        val MEASUREMENT_KEY_DATA_DOWNLOAD: String = measurementKeyDataDownload()
        @JvmField
        val MEASUREMENT_KEY_DATA_PROCESS: String = measurementKeyDataProcess()
        /**
         * This key reads getMeasurementKeyDataManagerReady0 even though its name lacks KEY, so
         * match it by its helper rather than its name.
         */
        @JvmField
        val MEASUREMENT_DATA_MANAGER_READY: String = measurementDataManagerReady()
        @JvmField
        val MEASUREMENT_KEY_DATA_MANAGEMENT_TYPE: String = measurementKeyDataManagementType()

        // PTR performance measurement keys
        @JvmField
        val MEASUREMENT_KEY_POINTR_CONSTRUCTION = measurementKeyPointrConstruction()
        @JvmField
        val MEASUREMENT_KEY_POINTR_START: String = measurementKeyPointrStart()
        @JvmField
        val MEASUREMENT_KEY_POINTR_STOP: String = measurementKeyPointrStop()
        @JvmField
        val MEASUREMENT_KEY_PATHMANAGER_CREATE_PATHFINDER: String = measurementKeyPathManagerCreatePathfinder()
        @JvmField
        val MEASUREMENT_KEY_PATHMANAGER_UPDATE_CONTENT: String = measurementKeyPathManagerUpdateContent()
        @JvmField
        val MEASUREMENT_KEY_PATHMANAGER_READY: String = measurementKeyPathManagerReady()
        @JvmField
        val MEASUREMENT_KEY_POI_LOADING: String = measurementKeyPoiLoading()
        @JvmField
        val MEASUREMENT_KEY_POI_SEARCH: String = measurementKeyPoiSearch()

        @JvmField
        val MEASUREMENT_AUTHENTICATE_DEVICE: String = measurementAuthenticateDevice()

        /**
         * These externals are resolved against native symbols by name and by their position in the
         * companion class, so renaming or moving one breaks the link at first call.
         */
        private external fun getMeasurementKeyPoiSearch0(): String

        private external fun getMeasurementKeyPoiLoading0(): String

        private external fun getMeasurementKeyPathManagerReady0(): String

        private external fun getMeasurementKeyPathManagerUpdateContent0(): String

        private external fun getMeasurementKeyPathManagerCreatePathfinder0(): String

        private external fun getMeasurementKeyPointrConstruction0(): String

        private external fun getMeasurementKeyPointrStart0(): String

        private external fun getMeasurementKeyPointrStop0(): String

        private external fun getMeasurementKeyDataDownload0(): String

        private external fun getMeasurementKeyDataManagement0(): String

        private external fun getMeasurementKeyDataProcess0(): String

        private external fun getMeasurementKeyDataManagerReady0(): String

        private external fun getMeasurementKeyDataManagementType0(): String

        private external fun getMeasurementAuthenticateDevice0(): String

        /**
         * Loads the native library.
         */
        private fun begin(): Boolean {
            Pointr.loadLibrary()
            // The method returns true only so that it can serve as the initializer of the begin
            // field.
            return true
        }

        /**
         * Each private helper wraps exactly one native getter, so each key's initializer stays a
         * single call.
         */
        private fun measurementAuthenticateDevice(): String {
            return getMeasurementAuthenticateDevice0()
        }

        private fun measurementKeyDataDownload(): String {
            return getMeasurementKeyDataDownload0()
        }

        private fun measurementKeyDataManagement(): String {
            return getMeasurementKeyDataManagement0()
        }

        private fun measurementKeyDataManagementType(): String {
            return getMeasurementKeyDataManagementType0()
        }

        private fun measurementDataManagerReady(): String {
            return getMeasurementKeyDataManagerReady0()
        }

        private fun measurementKeyDataProcess(): String {
            return getMeasurementKeyDataProcess0()
        }

        private fun measurementKeyPathManagerCreatePathfinder(): String {
            return getMeasurementKeyPathManagerCreatePathfinder0()
        }

        private fun measurementKeyPathManagerReady(): String {
            return getMeasurementKeyPathManagerReady0()
        }

        private fun measurementKeyPathManagerUpdateContent(): String {
            return getMeasurementKeyPathManagerUpdateContent0()
        }

        private fun measurementKeyPoiLoading(): String {
            return getMeasurementKeyPoiLoading0()
        }

        private fun measurementKeyPoiSearch(): String {
            return getMeasurementKeyPoiSearch0()
        }

        private fun measurementKeyPointrConstruction(): String {
            return getMeasurementKeyPointrConstruction0()
        }

        private fun measurementKeyPointrStart(): String {
            return getMeasurementKeyPointrStart0()
        }

        private fun measurementKeyPointrStop(): String {
            return getMeasurementKeyPointrStop0()
        }
    }
}
