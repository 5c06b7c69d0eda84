package com.brabevel.core.management.models

import androidx.annotation.IntDef

/**
 * Both arguments are stored as given. No range check is applied to batteryLevel, and only lint
 * enforces ChargingState.
 */
class BatteryInfo (@ChargingState chargingState : Int, batteryLevel : Float) {

    /**
     * Charging state of the device
     * @param chargingState
     * The state of the device according to battery
     *
     * @see ChargingState
     */
    @ChargingState
    val chargingState: Int = chargingState

    /**
     * Value of the battery charge
     *
     * @param batteryLevel
     * Value of the battery charge between 0.0 and 1.0
     */
    val batteryLevel: Float = batteryLevel

    /**
     * Source retention means this annotation does not exist at runtime.
     */
    @IntDef(value = *intArrayOf(ChargingState.UNKNOWN, ChargingState.NOT_CHARGING, ChargingState.AC_CHARGING, ChargingState.USB_CHARGING, ChargingState.WIRELESS_CHARGING))
    @Retention(AnnotationRetention.SOURCE)
    annotation class ChargingState {
        companion object {

            const val UNKNOWN = 0
            const val NOT_CHARGING = 1
            const val AC_CHARGING = 2
            const val USB_CHARGING = 3
            const val WIRELESS_CHARGING = 4
        }
    }

    companion object {
        private val MIN_BATTERY_LEVEL = 0.0f
        private val MAX_BATTERY_LEVEL = 1.0f
    }
}
