/*
 * Bluetooth service states; string returns each constant's name exactly as declared.
 */
package com.brabevel.core.management

enum class BluetoothServiceState {
    On,
    Off,
    Corrupted;

    val string: String
        get() = when (this) {
            On -> { "On" }
            Off -> { "Off" }
            Corrupted -> { "Corrupted" }
        }
}
