/*
 * Picks one of three outcomes for a car details request: the no-car dialog, the fragment's
 * mark-car flow, or a disabled message.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.Pointr

/**
 * Action handler for marking car details.
 */
internal class MyCarDetailsAction(
    private val shouldShowDialog: Boolean,
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: ((String?) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // The no-car dialog needs all three conditions; a null Pointr.getPointr() also counts as
        // having no car feature.
        if (shouldShowDialog
            && fragment.widgetConfig.isMarkMyCarEnabled
            && Pointr.getPointr()?.myCarFeature == null
        ) {
            fragment.showNoCarMarkedDialog(NoCarMarkedDialogDismiss)
            // Returning here means onComplete is never invoked on this path.
            return
        }
        if (fragment.widgetConfig.isMarkMyCarEnabled) {
            // MyCarDetailsComplete passes null to onComplete once the fragment calls it.
            fragment.handleMarkCarAction(MyCarDetailsComplete(onComplete))
        } else {
            onComplete?.invoke("Mark my car feature is disabled.")
        }
    }
}
