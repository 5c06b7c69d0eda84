/*
 * Error callback for a nested focus-on-position step; its body does nothing.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

internal object FocusPositionNestedErrorAction : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {
        // The result is ignored
    }
}
