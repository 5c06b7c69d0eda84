package com.brabevel.ui.map.views

/**
 * Completes the mark my car flow without an error message once the car has been marked.
 */
internal class MarkMyCarHandleCallback(
    private val onComplete: (String?) -> Unit
) : () -> Unit {
    /**
     * Null signals success to onComplete after the car has been marked.
     */
    override fun invoke() {
        onComplete(null)
    }
}
