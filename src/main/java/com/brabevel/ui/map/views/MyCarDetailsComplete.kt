package com.brabevel.ui.map.views

/**
 * Completion handler for handling mark car action.
 */
internal class MyCarDetailsComplete(
    private val onComplete: ((String?) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // Success is reported as null; a null onComplete is skipped without error.
        onComplete?.invoke(null)
    }
}
