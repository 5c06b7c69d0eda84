package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Error handler for setting zoom level
 *
 * @param value zoom level to set
 */
internal class ZoomLevelErrorLogger(
    private val value: Double?,
) : (String?) -> Unit {
    override fun invoke(error: String?) {
        // A null error means success, so nothing is logged.
        if (error != null) {
            Plog.e("Unable set zoom level to $value")
        }
    }
}
