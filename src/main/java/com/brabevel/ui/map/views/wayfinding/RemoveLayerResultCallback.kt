/*
 * Handles the result of removing the car map layer, logging the error text when removal fails and
 * staying silent on success.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.nativecore.wrappers.Plog

internal object RemoveLayerResultCallback : Function2<Boolean, String?, Unit> {
    override fun invoke(success: Boolean, error: String?) {
        if (!success) {
            Plog.e("Failed to remove markMyCarPTRMapLayer: $error")
        }
    }
}
