/*
 * Dismiss handler for the mark-my-car dialog that passes onComplete, possibly null, to the
 * fragment's dismissed action.
 */
package com.brabevel.ui.map.views

internal class MarkMyCarDialogDismiss(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: ((String?) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        fragment.markMyCarDismissedAction(onComplete)
    }
}
