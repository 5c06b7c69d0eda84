package com.brabevel.ui.map.views

import c.d_2

import com.google.android.gms.common.api.k_2

/**
 * Launches the resolution that asks the user to turn on location services.
 */
internal class ResolutionLauncher(
    private val fragment: PTRMapWidgetFragment
) : (k_2?) -> Unit {
    /**
     * Does nothing when no resolvable is given, so no request is launched.
     */
    override fun invoke(resolvable: k_2?) {
        resolvable?.let {
            val request = d_2.a_2(it.c()).a()
            fragment.locationServiceRequest.a(request)
        }
    }
}
