/*
 * Discards any animation-to-position error, including null, without logging or rethrowing it.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

private object AnimateMapViewToPositionCallback : (PTRBaseError?) -> Unit {
    override fun invoke(error: PTRBaseError?) {
        // Animation errors are ignored
    }
}
