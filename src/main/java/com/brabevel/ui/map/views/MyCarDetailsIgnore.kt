package com.brabevel.ui.map.views

/**
 * No-op completion handler for handling mark car action.
 */
internal object MyCarDetailsIgnore : (String?) -> Unit {
    /**
     * Discards the result of the mark-car action, including any error message.
     */
    override fun invoke(error: String?) {
        // No-op
    }
}
