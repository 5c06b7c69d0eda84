package com.brabevel.ui.map.views

import com.brabevel.ui.map.views.helper_views.PTRDialog

internal class MarkMyCarDialogConfirm(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: ((String?) -> Unit)?
) : (PTRDialog) -> Unit {
    override fun invoke(dialog: PTRDialog) {
        // The dialog is passed along with the possibly null completion.
        fragment.markMyCarConfirmedAction(onComplete, dialog)
    }
}
