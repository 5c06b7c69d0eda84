/*
 * Location permission levels; string returns text equal to each constant's declared name, for all
 * three values.
 */
package com.brabevel.core.management

enum class LocationPermissionState {
    WhileInUse,
    Always,
    Indeterminate;

    val string: String
        get() {
            return when (this) {
                WhileInUse -> "WhileInUse"
                Always -> "Always"
                Indeterminate -> "Indeterminate"
            }
        }
}
