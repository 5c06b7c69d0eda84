/*
 * Completion callback for POI category requests that ignores any error message.
 */
package com.brabevel.ui.map.views

internal object PoiCategoryNoOp : (String?) -> Unit {
    override fun invoke(error: String?) {
        // No-op
    }
}
