package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

/**
 * No-op completion handler used by showLevelInternal.
 */
internal object ShowLevelInternalNoOp : (PTRBaseError?) -> Unit {
    /**
     * Used when showLevelInternal's caller needs no result; errors are dropped.
     */
    override fun invoke(error: PTRBaseError?) {
        // No-op
    }
}
