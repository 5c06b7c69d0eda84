package com.brabevel.ui.map.views

/**
 * Toast action whose invoke has no effect; one shared singleton instance.
 */
internal object TrackingModeToastMessageAction : (() -> Unit) {
    override fun invoke() {
        // No action on the toast message
    }
}
