package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

/**
 * No-op callback for internal show building.
 */
internal object ShowBuildingInternalNoOpCallback : (PTRBaseError?) -> Unit {
    /**
     * Discards the result of the recovery re-show, success or failure alike.
     */
    override fun invoke(e: PTRBaseError?) {
        // No-op: empty callback
    }
}
