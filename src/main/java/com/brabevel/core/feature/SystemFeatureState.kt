package com.brabevel.core.feature

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention.SOURCE
import kotlin.annotation.AnnotationTarget.TYPE
import kotlin.annotation.AnnotationTarget.VALUE_PARAMETER

/**
 * The state of a system feature.
 */
@IntDef(
        SystemFeatureState.ON,
        SystemFeatureState.OFF,
        SystemFeatureState.UNSUPPORTED,
        SystemFeatureState.CORRUPTED,
        SystemFeatureState.ALWAYS,
        SystemFeatureState.WHILE_IN_USE,
        SystemFeatureState.DENIED,
        SystemFeatureState.PROVISIONAL,
        SystemFeatureState.BLE_CORRUPTED
)
/**
 * With source retention, the annotation only guides lint checks on int parameters and is absent at
 * runtime.
 */
@Target(VALUE_PARAMETER, TYPE)
@Retention(SOURCE)
annotation class SystemFeatureState {
    /**
     * Values are sent over JNI as plain ints, so renumbering breaks the native side. Permission
     * states (WHILE_IN_USE, ALWAYS, DENIED, PROVISIONAL) share one number space with feature
     * states (ON, OFF, UNSUPPORTED, CORRUPTED), so no value may serve both kinds.
     */
    companion object {

        /**
         * The feature is turned on.
         * This could for example mean that the GPS is turned on. 
         */
        const val ON = 0x03

        /**
         * The feature is turned off.
         * This could for example mean that the GPS is turned off.
         */
        const val OFF = 0x02

        /**
         * The feature is not supported.
         * This could for example mean that the device doesn't have any GPS.
         */
        const val UNSUPPORTED = 0x06

        /**
         * The feature is corrupted.
         */
        const val CORRUPTED = 0x09

        /**
         * The app doesn't have enough permission to access the feature.
         * This could for example mean that the permission of the location service is only while in use.
         */
        const val WHILE_IN_USE = 0x04

        /**
         * The app has the permission to access the feature
         * This could for example mean that the permission of the location service is always.
         */
        const val ALWAYS = 0x05

        /**
         * The app doesn't  permission to access the feature which can be granted.
         * This could for example mean that the permission of the is never asked to the user or being declined lately
         */
        const val DENIED = 0x08

        /**
         * The permission state is provisional.
         */
        const val PROVISIONAL = 0x0B

        /**
         * The Bluetooth feature is corrupted.
         */
        const val BLE_CORRUPTED = 0x0A

        /**
         * Name of a state value for logs; an unknown value reads as "UNKNOWN(value)".
         */
        val Int.stateName: String
            get() = when (this) {
                ON -> "ON"
                OFF -> "OFF"
                UNSUPPORTED -> "UNSUPPORTED"
                CORRUPTED -> "CORRUPTED"
                WHILE_IN_USE -> "WHILE_IN_USE"
                ALWAYS -> "ALWAYS"
                DENIED -> "DENIED"
                PROVISIONAL -> "PROVISIONAL"
                BLE_CORRUPTED -> "BLE_CORRUPTED"
                else -> "UNKNOWN($this)"
            }
    }
}
