/*
 * Error callback for a second tilted-map POI step; its body does nothing.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

internal object TiltedMapPoiSecondErrorAction : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {
        // The result is ignored
    }
}
