/*
 * Bluetooth permission outcomes; string yields text identical to each constant's declared name.
 */
package com.brabevel.core.management

enum class BluetoothPermissionState {
    Granted,
    Indeterminate,
    Ineligible;

    val string: String
        get() = when (this) {
            Granted -> { "Granted" }
            Indeterminate -> { "Indeterminate" }
            Ineligible -> { "Ineligible" }
        }
}
