/*
 * Hands a load error's message to Plog.e, and a null error is simply ignored.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError

internal object LoadErrorLogger : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {
        e?.let { Plog.e(it.message) }
    }
}
