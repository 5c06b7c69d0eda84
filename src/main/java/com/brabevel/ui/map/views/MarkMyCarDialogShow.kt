/*
 * Logs, then opens the mark-my-car dialog with confirm and dismiss handlers built from the same
 * fragment and onComplete.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog

internal class MarkMyCarDialogShow(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: ((String?) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        Plog.v("Showing mark my car dialog")
        // Both handlers get the same onComplete.
        fragment.showMarkMyCarDialog(
            action = MarkMyCarDialogConfirm(fragment, onComplete),
            dismissAction = MarkMyCarDialogDismiss(fragment, onComplete)
        )
    }
}
