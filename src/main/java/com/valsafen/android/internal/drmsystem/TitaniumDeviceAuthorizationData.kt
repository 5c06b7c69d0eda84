/*
 * Holds one registration value in an immutable data class, which gives it value-based equality and
 * copy.
 */
package com.valsafen.android.internal.drmsystem

data class TitaniumDeviceAuthorizationData(
    val LatensRegistration: LatensRegistration
)
