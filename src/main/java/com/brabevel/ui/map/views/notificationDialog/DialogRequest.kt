/*
 * Models every kind of dialog the map can be asked to show as a closed hierarchy, each carrying
 * the Context to show it in. Variants built from a PtrDialogModel share DialogRequestWithModel, so
 * a handler can read dialogModel from any of them without matching each subtype, while the others
 * carry their own data or none.
 */
package com.brabevel.ui.map.views.notificationDialog

import android.content.Context
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.ui.map.views.helper_views.PTRDialog

internal sealed class DialogRequest(val context: Context) {

    open class DialogRequestWithModel(
        val dialogModel: PTRDialog.PtrDialogModel,
        context: Context
    ) : DialogRequest(context)

    /**
     * isDangerDialog defaults to false, so callers pass it only to mark the stronger variant.
     */
    class ErrorDialog(
        dialogModel: PTRDialog.PtrDialogModel,
        @get:JvmName("isDangerDialog")
        val isDangerDialog: Boolean = false,
        context: Context
    ) : DialogRequestWithModel(dialogModel, context)

    class PendingNotification(
        context: Context,
        val message: String,
        val onComplete: (() -> Unit)? = null
    ) : DialogRequest(context)


    class MMCDialog(
        dialogModel: PTRDialog.PtrDialogModel,
        context: Context
    ) : DialogRequestWithModel(dialogModel, context)

    class CarAwayFromUserPositionDialog(
        dialogModel: PTRDialog.PtrDialogModel,
        context: Context
    ) : DialogRequestWithModel(dialogModel, context)


    class SteppedWarningDialog(
        val ptrUiError: PTRUIError,
        context: Context
    ) : DialogRequest(context)

    class RateExperience(
        context: Context
    ) : DialogRequest(context)
}
