package com.brabevel.ui.map.views

/**
 * No-op completion handler for mark my car details.
 */
internal object MarkMyCarDetailsNoOp : (String?) -> Unit {
    /**
     * For callers that ignore the mark-my-car result; error messages are dropped.
     */
    override fun invoke(error: String?) {
        // No-op
    }
}
