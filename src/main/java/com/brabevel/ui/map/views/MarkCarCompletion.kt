/*
 * Runs after pending mark-my-car actions: it logs, tells the fragment's coordinator (when there is
 * one) that car selection came from the integration, and then runs the optional completion.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog

internal class MarkCarCompletion(
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: (() -> Unit)?
) : () -> Unit? {
    override fun invoke(): Unit? {
        Plog.v("Pending actions are handled for marking my car")
        fragment.coordinator?.onSelectCarInvokedFromIntegration()
        // Returns null when no onComplete was given, otherwise that callback's Unit.
        return onComplete?.invoke()
    }
}
