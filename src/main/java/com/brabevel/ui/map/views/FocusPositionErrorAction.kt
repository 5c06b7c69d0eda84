/*
 * Error callback for a focus-on-position request whose body discards the error.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

internal object FocusPositionErrorAction : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {
        // The result is ignored
    }
}
