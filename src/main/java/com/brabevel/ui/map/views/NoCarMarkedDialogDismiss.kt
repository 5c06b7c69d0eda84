/*
 * Only writes a verbose log line when the 'No Car Marked' dialog closes; no other state changes.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Dismiss action for [PTRMapWidgetFragment.showNoCarMarkedDialog].
 */
internal object NoCarMarkedDialogDismiss : () -> Unit {
    override fun invoke() {
        Plog.v("'No Car Marked' dialog dismissed")
    }
}
