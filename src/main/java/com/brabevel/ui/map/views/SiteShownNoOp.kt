/*
 * Accepts a string and ignores it, serving as an empty completion callback.
 */
package com.brabevel.ui.map.views

internal object SiteShownNoOp : (String?) -> Unit {
    override fun invoke(p1: String?) {
        // do nothing.
    }
}
