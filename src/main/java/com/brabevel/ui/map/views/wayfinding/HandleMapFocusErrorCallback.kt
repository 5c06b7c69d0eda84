/*
 * Error handler for a map focus request that ignores the error.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.util.models.PTRBaseError

internal object HandleMapFocusErrorCallback : Function1<PTRBaseError?, Unit> {
    override fun invoke(error: PTRBaseError?) = Unit
}
