/*
 * Failure handler for a map focus request that discards the error and does nothing.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.util.models.PTRBaseError

internal object HandleMapFocusFailureCallback : Function1<PTRBaseError?, Unit> {
    override fun invoke(error: PTRBaseError?) = Unit
}
