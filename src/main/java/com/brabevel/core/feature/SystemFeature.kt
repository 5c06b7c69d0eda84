package com.brabevel.core.feature

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention.SOURCE
import kotlin.annotation.AnnotationTarget.TYPE
import kotlin.annotation.AnnotationTarget.VALUE_PARAMETER

/**
 * The type of feature for which [PointrSDK] receives system feature update.
 */
@IntDef(SystemFeature.LOCATION, SystemFeature.BLE, SystemFeature.BLUETOOTH_PERMISSION, SystemFeature.LOCATION_PERMISSION, SystemFeature.NOTIFICATIONS_PERMISSION)
@Target(VALUE_PARAMETER, TYPE)
@Retention(SOURCE)
annotation class SystemFeature {
    /**
     * These ints are passed to native code and must match it. They are not in declaration order:
     * LOCATION_PERMISSION is 0x03 and BLUETOOTH_PERMISSION is 0x04.
     */
    companion object {
        /**
         * The device's location capability. A location provider – GPS, network, or fused – needs to be enabled.
         */
        const val LOCATION = 0x01

        /**
         * The device's Bluetooth capability.
         */
        const val BLE = 0x02

        /**
         * The Bluetooth permission.
         */
        const val BLUETOOTH_PERMISSION = 0x04

        /**
         * The location permission.
         */
        const val LOCATION_PERMISSION = 0x03

        /**
         * The notification permission.
         */
        const val NOTIFICATIONS_PERMISSION = 0x05
    }
}
