/*
 * Shows an image dialog at most until the user dismisses that dialog id. The last dismissed id
 * lives on the fragment and is set by the dismiss listener. Calls off the UI thread are handed to
 * the fragment's UI-thread path.
 */
package com.brabevel.ui.map.views

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor

internal class ShowDialogAction(
    private val ptrDialog: Dialog,
    private val fragment: PTRMapWidgetFragment,
    private val lastDialogId: String,
    private val imageView: ImageView,
    private val drawable: Drawable
) : () -> Unit {

    override fun invoke() {
        // Once a dialog with this id has been dismissed, later calls with the same id never show
        // it again.
        if (!ptrDialog.isShowing && fragment.lastDismissedDialogId != lastDialogId) {
            // Dialogs and views must be touched on the UI thread, so calls from other threads are
            // redirected to it.
            if (!PointrExecutor.isUiThread()) {
                fragment.executor.runOnUiThread {
                    fragment.setImageViewAndShowDialog(ptrDialog, imageView, drawable, lastDialogId)
                }
            } else {
                imageView.setImageDrawable(drawable)
                ptrDialog.show()
                // The dismiss listener records the id that the guard above checks, so the next
                // call with this id is skipped.
                ptrDialog.setOnDismissListener {
                    fragment.lastDismissedDialogId = lastDialogId
                }
            }
        } else {
            Plog.v("- dialog is already showing or dismissed, not showing again")
        }
    }
}
