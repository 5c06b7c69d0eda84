/*
 * Extends PTRBaseError with optional UI resources, an intent, buttons and a dialog layout for
 * showing the error.
 */
package com.brabevel.core.util.models

import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent

class PTRUIError(val errorCause: ErrorCause): PTRBaseError(errorCause) {
    /**
     * Each resource id starts null; callers set only the ones they need.
     */
    var messageStringId: Int? = null

    var titleStringId: Int? = null

    var drawableResId: Int? = null

    var errorIntent: ErrorIntent? = null

    var primaryButtonModel: PTRButtonModel? = null

    var secondaryButtonModel: PTRButtonModel? = null

    var closeButtonModel: PTRButtonModel? = null

    /**
     * Stays Classic unless a caller assigns Step.
     */
    var dialogType: PTRUIDialogType = PTRUIDialogType.Classic

    /**
     * Used for displaying the error in the UI if needed.
     */
    val errorCode: String
        get() = cause.getErrorCode(errorIntent)
}
