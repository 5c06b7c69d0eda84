/*
 * Error callback that ignores whatever error it receives, for callers that need a do-nothing
 * handler.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

internal object EmptyBaseErrorCallback : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {}
}
