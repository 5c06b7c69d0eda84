package com.brabevel.ui.map.views

/**
 * No-op callback for show building flow.
 */
internal object ShowBuildingNoOpCallback : (String?) -> Unit {
    /**
     * Ignores the message, so the show building flow reports nothing further.
     */
    override fun invoke(message: String?) {
        // No-op: empty callback
    }
}
