/*
 * Confirm handler for the mark-my-car dialog that forwards the dialog to the fragment's confirmed
 * action.
 */
package com.brabevel.ui.map.views

import android.content.DialogInterface
import com.brabevel.ui.map.views.helper_views.PTRDialog

internal class MarkMyCarDialogConfirm(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: ((String?) -> Unit)?
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // A dialog that is not a PTRDialog arrives as null, and the wrapper ignores the message
        // when onComplete is null.
        fragment.markMyCarConfirmedAction({ message -> onComplete?.invoke(message) }, dialog as? PTRDialog)
    }
}
