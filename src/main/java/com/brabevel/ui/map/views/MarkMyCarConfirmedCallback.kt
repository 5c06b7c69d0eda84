package com.brabevel.ui.map.views

/**
 * Completes the mark my car flow without an error message.
 */
internal class MarkMyCarConfirmedCallback(
    private val onComplete: (String?) -> Unit
) : () -> Unit {
    /**
     * Passing null tells onComplete the flow finished without an error message.
     */
    override fun invoke() {
        onComplete(null)
    }
}
