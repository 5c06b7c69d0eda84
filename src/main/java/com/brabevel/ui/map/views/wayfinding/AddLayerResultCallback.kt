/*
 * Handles the result of adding the car map layer, logging the error text only when the add reports
 * failure.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.nativecore.wrappers.Plog

internal object AddLayerResultCallback : Function2<Boolean, String?, Unit> {
    override fun invoke(success: Boolean, error: String?) {
        if (!success) {
            Plog.e("Failed to add markMyCarPTRMapLayer: $error")
        }
    }
}
