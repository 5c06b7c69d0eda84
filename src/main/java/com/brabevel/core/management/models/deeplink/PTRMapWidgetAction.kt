package com.brabevel.core.management.models.deeplink

import android.os.Parcelable

/**
 * Abstract representation of a map widget action to perform over a map view.
 */
abstract class PTRMapWidgetAction: Parcelable {
    /**
     * Type of action.
     */
    abstract var type: PTRMapWidgetActionType

    /**
     * Listener that indicates whether the action execution has finished.
     */
    var onComplete: (reason: String) -> Unit = {}
}
