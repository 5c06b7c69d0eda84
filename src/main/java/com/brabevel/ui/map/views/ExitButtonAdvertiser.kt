package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRUIError

internal class ExitButtonAdvertiser(
    private val fragment: PTRMapFragment,
    private val uiError: PTRUIError,
    private val mapWidget: PTRMapWidgetFragment,
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Report an exit click if the current map widget shows an exit button, else run the action
        val widget = fragment.mapWidget?.get()
        val binding = widget?.mapWidgetBinding

        val exitBtn = binding?.exitBtn

        // Both the widget and its exit button must exist; if either is missing, the action runs
        // instead.
        if (widget != null && exitBtn != null) {
            // The click is reported for the widget read from the fragment, and the mapWidget field
            // does the advertising.
            mapWidget.advertise(ExitButtonClickDispatch(widget, exitBtn))
        } else {
            action()
        }
    }
}
