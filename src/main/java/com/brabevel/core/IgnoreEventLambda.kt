/*
 * A no-op handler that receives a location settings response and discards it.
 */
package com.brabevel.core

import com.google.android.gms.location.LocationSettingsResponse

internal object IgnoreEventLambda: (LocationSettingsResponse) -> Unit {
    override fun invoke(event: LocationSettingsResponse) = Unit
}
