package com.brabevel.ui.map.views

import androidx.activity.result.IntentSenderRequest

import com.google.android.gms.common.api.ResolvableApiException

/**
 * Launches the resolution that asks the user to turn on location services.
 */
internal class ResolutionLauncher(
    private val fragment: PTRMapWidgetFragment
) : (ResolvableApiException?) -> Unit {
    /**
     * Does nothing when no resolvable is given, so no request is launched.
     */
    override fun invoke(resolvable: ResolvableApiException?) {
        resolvable?.let {
            val request = IntentSenderRequest.Builder(it.resolution).build()
            fragment.locationServiceRequest.launch(request)
        }
    }
}
