/*
 * Error callback for a tilted-map POI request whose body discards the error.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

internal object TiltedMapPoiErrorAction : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {
        // The result is ignored
    }
}
