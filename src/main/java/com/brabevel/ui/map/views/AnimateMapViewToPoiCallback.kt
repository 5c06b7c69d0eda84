/*
 * Error handler for an animation to a POI that discards every error.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

private object AnimateMapViewToPoiCallback : (PTRBaseError) -> Unit {
    override fun invoke(error: PTRBaseError) {
        // Animation errors are ignored
    }
}
